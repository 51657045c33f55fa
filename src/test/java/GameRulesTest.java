/*
 * Checks rules on one game started with cheats enabled. The tests run in name order, and each
 * starts where the last one left off. Losing the last ball ends in game over, whose first choice
 * plays again. Catching a world's secret unlocks its bonus level. Beating world 3's boss with
 * world 4 locked shows the first ending. A ball lost while cannon shots fly costs one life, and a
 * tap in the top-right corner finishes a campaign level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the modes rest on: game over, level ends, secrets, the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest extends Harness {

	@BeforeClass
	public static void startGame() throws Exception {
		start("Glu-Cheats-Enable: true");
		toMainMenu();
	}

	/**
	 * Sets GameEngine's private lives count by reflection, so a single lost ball ends the game.
	 */
	private static void setLives(int lives) throws Exception {
		Field f = GameEngine.class.getDeclaredField("lives");
		f.setAccessible(true);
		f.setInt(null, lives);
	}

	/** Keeps the paddle away from the ball, as a player who misses it, until the game is over. */
	private static void missUntilGameOver() {
		missUntil("game over", () -> GameEngine.state == 16 && Overlay.visible);
	}

	/**
	 * Polls done, and while play runs taps the paddle 20 ms away from the ball's side, so the ball
	 * falls past it.
	 */
	private static void missUntil(String what, BooleanSupplier done) {
		waitFor(what, () -> {
			int ballX = ((Sprite[]) get(GameEngine.class, "unitSprites"))[0].x;
			int paddleX = ((Sprite) get(GameEngine.class, "playerSprite")).x;
			if (GameEngine.state == 9) {
				int key = ballX < paddleX ? RIGHT : LEFT;
				canvas.keyPressed(key);
				Util.sleep(20);
				canvas.keyReleased(key);
			}
			return done.getAsBoolean();
		});
	}

	@Test
	public void a_theLastLostBallEndsInGameOverWhoseFirstChoicePlaysAgain() throws Exception {
		playArcade(0, 0);
		setLives(1);
		key(FIRE);
		missUntilGameOver();
		assertEquals(2, Overlay.type);
		// FIRE takes the first choice and replays the same mode with 5 lives.
		key(FIRE);
		waitFor("the same mode again", () -> GameEngine.state == 4 && Overlay.visible);
		assertEquals(5, engine("lives"));
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		setLives(1);
		key(FIRE);
		missUntilGameOver();
		// DOWN then FIRE takes the second choice, back to the main menu.
		key(DOWN);
		key(FIRE);
		waitFor("the main menu", () -> Menu.state == 1 && GameControl.currentState == 1);
	}

	@Test
	public void b_aCaughtSecretUnlocksTheWorldsBonusLevel() {
		// Level 8 opens only with world 0's secret, which this test goes on to find.
		assertFalse(SaveData.isLevelAvailable(8));
		choose(1644101901);
		waitFor("the level intro", () -> GameEngine.state == 4 && Overlay.visible);
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		key(Canvas.KEY_POUND);
		waitFor("the level's end", () -> GameEngine.state == 11 && Overlay.visible);
		key(FIRE);
		// The secret lies in a world's second level (SaveData.hasSecret wants firstLevelOf + 1),
		// so the test plays on to level index 1.
		waitFor("level 2", () -> GameEngine.state == 4 && Overlay.visible && GameEngine.level == 1);
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		// The secret brick drops its capsule; the paddle goes under it
		key(Canvas.KEY_STAR);
		Sprite capsule = ((Sprite[]) get(GameEngine.class, "bonusSprites"))[0];
		waitFor("the secret's info", () -> {
			int paddleX = ((Sprite) get(GameEngine.class, "playerSprite")).x;
			// The paddle moves only when it is more than 8 px off the capsule, so it settles under
			// it instead of swinging past.
			int key = capsule.x < paddleX - 8 ? LEFT : capsule.x > paddleX + 8 ? RIGHT : 0;
			if (GameEngine.state == 9 && capsule.isActive() && key != 0) {
				canvas.keyPressed(key);
				Util.sleep(20);
				canvas.keyReleased(key);
			}
			return GameEngine.state == 6 && Overlay.visible;
		});
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		key(Canvas.KEY_POUND);
		waitFor("the level's end", () -> GameEngine.state == 11 && Overlay.visible);
		key(FIRE);
		// Ending the level records the secret and shows its message, state 12.
		waitFor("the secret message", () -> GameEngine.state == 12 && Overlay.visible);
		assertTrue(SaveData.isLevelAvailable(8));
		// World 4 still needs all four secrets, a full mask of 15.
		assertFalse(SaveData.isWorldAvailable(4));
	}

	@Test
	public void c_worldThreeWithWorldFourLockedShowsTheFirstEnding() {
		// The boss of world 3 comes next
		GameEngine.level = 25;
		// Leaving the secret message goes to the level set just above, world 3's boss.
		key(FIRE);
		waitFor("a level intro", () -> GameEngine.state == 4 && Overlay.visible);
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		key(Canvas.KEY_POUND);
		waitFor("the level's end", () -> GameEngine.state == 11 && Overlay.visible);
		key(FIRE);
		waitFor("the ending", () -> GameEngine.state == 18 && Overlay.visible);
		key(FIRE);
		waitFor("the main menu", () -> Menu.state == 1 && GameControl.currentState == 1);
		// The ending clears the campaign save, so there is no game left to continue.
		assertFalse(SaveData.active);
	}

	@Test
	public void d_aBallLostWhileCannonShotsFlyCostsOneLife() throws Exception {
		playArcade(0, 0);
		// The bonus is applied while the game is paused, between frames.
		GameControl.pauseGame();
		// The cannon capsule caught: shots fly every 500 ms
		Method bonus = GameEngine.class.getDeclaredMethod("applyBonus", int.class);
		bonus.setAccessible(true);
		bonus.invoke(null, 2);
		GameControl.resumeGame();
		int lives = engine("lives");
		key(FIRE);
		missUntil("the ball lost", () -> engine("lives") < lives);
		waitFor("the next round", () -> GameEngine.state == 9);
		// Twenty more frames check that the shots still flying take no second life.
		frames(20);
		assertEquals(lives - 1, engine("lives"));
		assertEquals(9, GameEngine.state);
	}

	@Test
	public void e_theTopRightCornerFinishesACampaignLevel() {
		// Starts from the arcade game the last test left running: back to the main menu, then into
		// the campaign.
		key(RIGHT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		choose(1644101912);
		waitFor("the main menu", () -> Menu.state == 1);
		choose(1644101901);
		waitFor("the level intro", () -> GameEngine.state == 4 && Overlay.visible);
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		// A tap at the top-right corner of the screen ends the level without any key press.
		tap(230, 10);
		waitFor("the level's end", () -> GameEngine.state == 11 && Overlay.visible);
	}
}
