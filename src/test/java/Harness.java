import static org.junit.Assert.fail;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

/**
 * Starts the MIDlet in MicroEmulator's headless mode (240x320, memory RMS)
 * and drives it as a user would, with keys and taps.
 */
public class Harness {

	static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
			RIGHT = Canvas.KEY_NUM6, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameCanvas canvas;

	/**
	 * Starts the game with ultbbreak.jad's properties plus the given
	 * "Name: value" lines; each test class runs in a JVM of its own.
	 */
	static void start(String... properties) throws IOException {
		String jad = "target/test.jad";
		FileWriter out = new FileWriter(jad);
		String base = "\n" + new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("ultbbreak.jad")), "UTF-8");
		for (String p : properties) {
			base = base.replaceAll("\n" + p.substring(0, p.indexOf(':') + 1) + ".*", "") + p + "\n";
		}
		out.write(base.substring(1));
		out.close();
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
				"--appclassloader", "system", "--propertiesjad", jad, "ultbbreak" });
		waitFor("the canvas", () -> GameControl.display != null && GameControl.display.getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) GameControl.display.getCurrent();
	}

	/** Answers the first screens as a new user does, up to the main menu. */
	static void toMainMenu() {
		waitFor("the sound question", () -> Menu.state == 108);
		key(FIRE);
		waitFor("the title", () -> Menu.state == 103);
		key(FIRE);
		waitFor("the main menu", () -> Menu.state == 1 && GameControl.currentState == 1);
	}

	/** Chooses the main menu item with this text id. */
	static void choose(int textId) {
		for (int i = 0; i < 12 && menuItem() != textId; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	static int menuItem() {
		return ((int[]) get(Menu.class, "items"))[Menu.selectedIndex];
	}

	/** Starts an arcade mode (0..3) at a difficulty, and waits for play. */
	static void playArcade(int mode, int difficulty) {
		choose(1644101917 + mode);
		waitFor("the difficulty list", () -> Menu.state == 2);
		for (int i = 0; i < difficulty; i++) {
			key(DOWN);
		}
		key(FIRE);
		waitFor("the level intro", () -> GameEngine.state == 4 && Overlay.visible);
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
	}

	/**
	 * Waits for the condition. A first-time tip that play may bring up at any
	 * moment (a new bonus caught, the multiplier reached) is read and closed
	 * with fire, as a player does, unless the condition waits for it.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, true);
	}

	private static void waitFor(String what, BooleanSupplier condition, boolean closeTips) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (menu " + Menu.state + ", game " + GameEngine.state + ")");
			}
			if (closeTips && (GameEngine.state == 6 || GameEngine.state == 7) && Overlay.visible) {
				canvas.keyPressed(FIRE);
				canvas.keyReleased(FIRE);
				Util.sleep(100);
			}
			Util.sleep(5);
		}
	}

	/** Presses and releases a key, then lets a few frames run. */
	static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frames(3);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		frames(3);
	}

	/** Waits until the loop has run n more frames. */
	static void frames(int n) {
		final int target = GameControl.frameCount + n;
		waitFor(n + " frames", () -> GameControl.frameCount >= target || GameControl.paused, false);
	}

	/** A private static field's value (GameEngine keeps the game's state in them). */
	static Object get(Class<?> owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Moves the paddle under the first ball with the left/right keys, as a player does, until stopped. */
	static Thread follow() {
		Thread t = new Thread(() -> {
			int held = 0;
			while (!Thread.interrupted()) {
				int ballX = ((Sprite[]) get(GameEngine.class, "unitSprites"))[0].x;
				int paddleX = ((Sprite) get(GameEngine.class, "playerSprite")).x;
				int want = ballX < paddleX - 6 ? LEFT : ballX > paddleX + 6 ? RIGHT : 0;
				if (want != held) {
					if (held != 0)
						canvas.keyReleased(held);
					if (want != 0)
						canvas.keyPressed(want);
					held = want;
				}
				Util.sleep(5);
			}
			if (held != 0)
				canvas.keyReleased(held);
		});
		t.start();
		return t;
	}

	static int engine(String name) {
		return ((Number) get(GameEngine.class, name)).intValue();
	}
}
