/*
 * Plays without the cheat property, answering every screen by taps instead of keys. The tests run
 * in name order on one game: a goes from the sound question into play, b moves the paddle by
 * holding each half of the screen, and c launches a ball with a double tap and taps a corner. Most
 * taps aim at the centres of rectangles that Engine publishes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game played by touch (cheats off). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchTest extends Harness {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	/** Taps the middle of a rect published in Engine (halved coordinates). */
	private static void tapRect(int[] r) {
		// Each rect is x, y, width, height at half scale; for example, {10, 20, 40, 10} gives a
		// tap at (10+20)*2 = 60 and (20+5)*2 = 50.
		tap((r[0] + r[2] / 2) << 1, (r[1] + r[3] / 2) << 1);
	}

	@Test
	public void a_menusAreAnsweredByTaps() {
		waitFor("the sound question", () -> Menu.state == 108 && Engine.menuVisible);
		tapRect(Engine.menuItemRects[0]);
		waitFor("the title", () -> Menu.state == 103);
		// A tap low in the middle of the 240 by 320 screen moves on from the title.
		tap(120, 300);
		waitFor("the main menu", () -> Menu.state == 1 && Engine.menuVisible);
		// A tap selects, a tap on the selected item confirms
		tapRect(Engine.menuItemRects[1]);
		assertEquals(1, Menu.selectedIndex);
		assertEquals(1, Menu.state);
		tapRect(Engine.menuItemRects[1]);
		waitFor("the difficulty list", () -> Menu.state == 2);
		// Two taps on the first difficulty: one selects it and one confirms it, as with the main
		// menu item above.
		tapRect(Engine.menuItemRects[0]);
		tapRect(Engine.menuItemRects[0]);
		waitFor("the level intro", () -> GameEngine.state == 4 && Overlay.visible);
		frames(2);
		tapRect(Engine.confirmButtonRects[0]);
		waitFor("play", () -> GameEngine.state == 9);
	}

	@Test
	public void b_holdingAHalfMovesThePaddleThatWay() {
		Sprite paddle = (Sprite) get(GameEngine.class, "playerSprite");
		int x = paddle.x;
		// A press on the left half, held for 300 ms, must move the paddle left; after release, ten
		// frames with no change show that it stops.
		canvas.pointerPressed(20, 200);
		Util.sleep(300);
		canvas.pointerReleased(20, 200);
		assertTrue(paddle.x < x);
		frames(3);
		x = paddle.x;
		frames(10);
		assertEquals(x, paddle.x);
		canvas.pointerPressed(220, 200);
		Util.sleep(300);
		canvas.pointerReleased(220, 200);
		assertTrue(paddle.x > x);
	}

	@Test
	public void c_aDoubleTapOnThePanelFiresAndCornersNeedCheats() {
		int bricks = GameEngine.breakableLeft;
		// Two taps on the upper middle of the panel must put one ball in play.
		tap(120, 100);
		tap(120, 100);
		waitFor("a ball", () -> engine("unitCount") == 1);
		// A tap in the top right corner must change neither the bricks nor the cheat toggle while
		// cheats are off.
		tap(230, 10);
		frames(3);
		assertEquals(bricks, GameEngine.breakableLeft);
		assertFalse(Menu.cheatToggle);
	}
}
