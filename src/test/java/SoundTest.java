/*
 * Checks the game's sounds by reading SoundPlayer's private currentPlayer through reflection after
 * each event. The tests run in name order on one emulator: a enters play and the in-game menu, b
 * pauses that game, and c turns sound off in the options and starts a new game.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game's sounds, the setting and the pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends Harness {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
		toMainMenu();
	}

	private static Player player() {
		return (Player) get(SoundPlayer.class, "currentPlayer");
	}

	@Test
	public void a_leavingAndTheCountdownPlayTheirSounds() {
		playArcade(0, 0);
		key(RIGHT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		assertNotNull("sound 3", player());
		// Stopped here so the next check does not pass on the menu's sound still being held.
		SoundPlayer.stopCurrent();
		choose(1644101911);
		waitFor("the countdown", () -> GameEngine.state == 8);
		waitFor("play", () -> GameEngine.state == 9);
		assertNotNull("sound 4", player());
	}

	@Test
	public void b_aPauseStopsTheSound() {
		// A pause must leave no current player.
		GameControl.pauseGame();
		assertNull(player());
		GameControl.resumeGame();
	}

	@Test
	public void c_withSoundOffNothingPlays() {
		// Leaves to the main menu, opens the options and uses the same sound item that MenuTest
		// toggles off.
		key(RIGHT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		choose(1644101912);
		choose(1644101902);
		choose(1644101904);
		assertFalse(SoundPlayer.soundEnabled);
		// Cleared before the new game, so the null at the end shows that nothing started while
		// sound was off.
		SoundPlayer.stopCurrent();
		choose(1644101913);
		playArcade(0, 0);
		key(RIGHT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		assertNull(player());
	}
}
