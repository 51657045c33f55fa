/*
 * Runs one arcade game (mode 0, first difficulty) with reversed softkeys, back key code 57 and an
 * idle threshold of 4000, and without the cheat property. The tests run in name order on that
 * game: pause, idle pause, cheat keys, softkeys, then blanked softkeys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pause, idle pause, reversed softkeys, key codes; cheats need the property. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends Harness {

	@BeforeClass
	public static void startGame() throws Exception {
		// 57 is the MIDP code of the 9 key, which test d presses.
		start("Glu-Softkey-Reverse: true", "Glu-Back-Key-Code: 57", "Glu-Idle-Threshold: 4000");
		toMainMenu();
		playArcade(0, 0);
	}

	@Test
	public void a_aPausedGameCountsDownThenGoesOn() {
		// Fire puts a ball in play; after pause and resume exactly that one ball must remain.
		key(FIRE);
		GameControl.pauseGame();
		assertTrue(GameControl.paused);
		GameControl.resumeGame();
		waitFor("the countdown", () -> GameEngine.state == 8);
		waitFor("play", () -> GameEngine.state == 9);
		assertEquals(1, engine("unitCount"));
	}

	@Test
	public void b_leavingTheKeysAlonePausesTheSameWay() {
		// No key is sent, so this only passes if the idle pause brings up the countdown within
		// waitFor's 15 seconds.
		waitFor("the idle pause", () -> GameEngine.state == 8);
		waitFor("play", () -> GameEngine.state == 9);
	}

	@Test
	public void c_cheatKeysDoNothingWithoutTheProperty() {
		// With cheats off, the pound and star keys must leave both play and the brick count
		// unchanged.
		int bricks = GameEngine.breakableLeft;
		key(Canvas.KEY_POUND);
		key(Canvas.KEY_STAR);
		assertEquals(9, GameEngine.state);
		assertEquals(bricks, GameEngine.breakableLeft);
	}

	@Test
	public void d_reversedSoftkeysAndTheBackKeyCode() {
		// Reversed, the left softkey is the one that leaves the game
		key(LEFT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		choose(1644101911);
		waitFor("play", () -> GameEngine.state == 9);
		// Test d's second check: KEY_NUM9 matches the back key code and must open the same in-game
		// menu as the softkey.
		key(Canvas.KEY_NUM9);
		waitFor("the in-game menu", () -> Menu.state == 3);
	}

	@Test
	public void e_blankedSoftkeysDoNothing() {
		// Test d ends with the in-game menu open, so play is resumed first.
		choose(1644101911);
		waitFor("play", () -> GameEngine.state == 9);
		int state = GameControl.currentState;
		GameControl.setSoftKeys(8);
		key(LEFT_SOFT);
		// The extra frames give the loop time to act on the softkey before the state is compared.
		frames(5);
		assertEquals(state, GameControl.currentState);
	}
}
