/*
 * Runs the game as a MIDlet: the first start hands GameControl this MIDlet, its Display and the
 * canvas, and each lifecycle call resumes or pauses the game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start.
 */
public class ultbbreak extends MIDlet {

	private boolean started;

	protected void startApp() {
		// startApp runs again after each pause, so the setup runs only once.
		if (!started) {
			started = true;
			GameControl.midlet = this;
			GameControl.display = Display.getDisplay(this);
			GameCanvas canvas = GameControl.initialize();
			GameControl.loadSettings();
			GameControl.display.setCurrent(canvas);
		}
		GameControl.resumeGame();
	}

	protected void pauseApp() {
		GameControl.pauseGame();
	}

	protected void destroyApp(boolean unconditional) {
		GameControl.pauseGame();
	}
}
