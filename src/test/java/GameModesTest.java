/*
 * Plays each mode as the menu starts it: the classic arcade mode breaks bricks and scores, two
 * modes add a partner (twin balls, or a paddle that moves with the player's), descent pushes rows
 * down, and the campaign runs its sweep, reveal and intro. The game starts once, and the @After
 * step brings it back to the main menu, so each test starts from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each mode plays through GameEngine as the menu starts it. */
public class GameModesTest extends Harness {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
		toMainMenu();
	}

	/** Leaves the game for the main menu through the in-game menu. */
	@After
	public void leave() {
		key(RIGHT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		choose(1644101912);
		waitFor("the main menu", () -> Menu.state == 1);
	}

	@Test
	public void classicBreaksBricksAndScores() {
		playArcade(0, 0);
		int bricks = GameEngine.breakableLeft;
		key(FIRE);
		// The launch must put exactly one ball in play.
		waitFor("a ball", () -> engine("unitCount") == 1);
		Thread player = follow();
		waitFor("a broken brick", () -> GameEngine.breakableLeft < bricks);
		player.interrupt();
		assertTrue(engine("levelScore") > 0);
	}

	@Test
	public void twinBallsLaunchTwoBallsBesideThePartner() {
		playArcade(1, 1);
		assertTrue((Boolean) get(GameEngine.class, "companionActive"));
		key(FIRE);
		// The twin-ball mode launches two balls on one press.
		waitFor("two balls", () -> engine("unitCount") == 2);
	}

	@Test
	public void partnerPaddleMovesWithThePaddle() {
		playArcade(2, 2);
		assertTrue((Boolean) get(GameEngine.class, "companionActive"));
		// In the partner-paddle mode the paddle is 40 px wide.
		assertEquals(40, engine("paddleWidth"));
		canvas.keyPressed(LEFT);
		// Holding left for 300 ms must move both paddles together, leaving them left of x 104.
		Util.sleep(300);
		canvas.keyReleased(LEFT);
		assertEquals(((Sprite) get(GameEngine.class, "playerSprite")).x, ((Sprite) get(GameEngine.class, "companionSprite")).x);
		assertTrue(((Sprite) get(GameEngine.class, "playerSprite")).x < 104);
	}

	@Test
	public void descentPushesRowsDownAsThePaddleIsHit() {
		playArcade(3, 0);
		key(FIRE);
		Thread player = follow();
		waitFor("the rows pushed down", () -> engine("scrollRows") > 0);
		player.interrupt();
		// The row that was the top brick row (2) now lies one lower
		assertTrue(Level.cells[3 * 26 + 2] >= 0);
	}

	@Test
	public void campaignRevealsTheBoardThenIntroducesTheLevel() {
		choose(1644101901);
		waitFor("the sweep", () -> GameEngine.state == 1);
		waitFor("the reveal", () -> GameEngine.state == 2);
		waitFor("the level intro", () -> GameEngine.state == 4 && Overlay.visible);
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		// The campaign's first level uses theme 1; theme 0 is the arcade's.
		assertEquals(1, Ui.style);
	}
}
