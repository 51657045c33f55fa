import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas: hands painting, sizes, notifications and keys to
 * GameControl, and runs its loop.
 */
public class GameCanvas extends TouchCanvas implements Runnable {

	/** Key flags: pressed this frame in GameControl.pendingFlags, held in inputFlags. */
	public static final int UP = 0x1, DOWN = 0x2, FIRE = 0x10, RIGHT = 0x20, LEFT = 0x40, BACK = 0x4000000,
			RIGHT_SOFTKEY = 0x200000, LEFT_SOFTKEY = 0x400000;

	public static boolean softkeysReversed;
	public static int softkeyMode;
	public static int demoLevelCount;
	public static int demoTimeElapsed;
	private static int idleTime;
	/** Flags pressed since the last frame, handed to GameControl by Resources.updateInput. */
	static int queuedFlags;

	/** Lays out and loads the level on its own thread. */
	public static final Runnable loader = new Runnable() {
		public void run() {
			try {
				GameEngine.initLayout();
				GameEngine.startLevel();
			} catch (Exception e) {
				Debug.log("Ex in loader: " + e, true);
			}
		}
	};

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public static void setSoftkeysReversed(boolean reversed) {
		softkeysReversed = reversed;
	}

	/**
	 * Adds the time since the last frame; past the idle threshold the game is
	 * paused.
	 */
	public static void updateIdleTime(int elapsed) {
		if ((idleTime += elapsed) >= GameControl.idleThreshold) {
			idleTime = 0;
			GameControl.pauseGame();
		}
	}

	public static void openUrl(MIDlet midlet, String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
			Debug.log("openUrl: " + e, true);
		}
	}

	public void run() {
		GameControl.runLoop();
	}

	protected void paint(Graphics g) {
		GameControl.paintFrame(g);
	}

	protected void sizeChanged(int w, int h) {
		GameControl.setCanvasSize(w, h);
	}

	protected void hideNotify() {
		if (!GameControl.ignoreNotify) {
			GameControl.pauseGame();
		}
	}

	protected void showNotify() {
		if (!GameControl.ignoreNotify) {
			GameControl.resumeGame();
		}
	}

	private int flagOf(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2:
			return UP;
		case KEY_NUM8:
			return DOWN;
		case KEY_NUM4:
			return LEFT;
		case KEY_NUM6:
			return RIGHT;
		case KEY_NUM5:
			return FIRE;
		case KEY_STAR:
			return 0x200;
		case KEY_POUND:
			return 0x400;
		case KEY_NUM0:
			return 0x100000;
		}
		if (keyCode == GameControl.backKeyCode) {
			return BACK;
		}
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		switch (action) {
		case Canvas.UP:
			return UP;
		case Canvas.DOWN:
			return DOWN;
		case Canvas.LEFT:
			return LEFT;
		case Canvas.RIGHT:
			return RIGHT;
		case Canvas.FIRE:
			return FIRE;
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		idleTime = 0;
		if (GameControl.handleKeyPress(keyCode)) {
			return;
		}
		int flag = flagOf(keyCode);
		queuedFlags |= flag;
		GameControl.addInputFlag(flag);
	}

	protected void keyReleased(int keyCode) {
		GameControl.inputFlags &= ~flagOf(keyCode);
	}

	void onPointerHit(int x, int y) {
		idleTime = 0;
	}

	void onButtonTap(Button b) {
		// No buttons are added: menus and dialogs publish their rects in Engine.
	}
}
