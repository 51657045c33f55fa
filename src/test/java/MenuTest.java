/*
 * Exercises the menus, the dialogs and saved progress on one emulated game, started with cheats
 * enabled. The tests run in name order and share that game, so each begins where the one before
 * left it: at the main menu after setup, b and bb, in play after c, and back at the main menu
 * after d and e. The restart helper reloads the settings in the running emulator rather than
 * relaunching it. Test f ends the program, so it must stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The menus, the dialogs and the saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Harness {

	@BeforeClass
	public static void startGame() throws Exception {
		// Harness.start swaps the jad's "Glu-Cheats-Enable:" line for this one; test c ends a
		// level with the pound key, which PauseTest shows does nothing without it.
		start("Glu-Cheats-Enable: true");
		toMainMenu();
	}

	/** Closing the program and starting it again reads the saved record anew. */
	private static void restart() {
		SaveData.reset();
		GameControl.loadSettings();
	}

	@Test
	public void a_wrongKeysChangeNothing() {
		// The main menu is a vertical list, so left and right must keep both state 1 and the
		// selected index.
		int selected = Menu.selectedIndex;
		key(LEFT);
		key(RIGHT);
		assertEquals(1, Menu.state);
		assertEquals(selected, Menu.selectedIndex);
	}

	@Test
	public void b_optionsAreToggledAndSaved() {
		// The two choices in the options screen (state 13) give options 8 with sound off; choosing
		// them again later puts them back, and the third choice returns to the main menu.
		choose(1644101902);
		waitFor("the options", () -> Menu.state == 13);
		choose(1644101910);
		choose(1644101904);
		// The same values are asserted again after restart, so the test only passes if the change
		// reached storage.
		assertEquals(8, GameEngine.options);
		assertFalse(SoundPlayer.soundEnabled);
		restart();
		assertEquals(8, GameEngine.options);
		assertFalse(SoundPlayer.soundEnabled);
		choose(1644101910);
		choose(1644101904);
		choose(1644101913);
		waitFor("the main menu", () -> Menu.state == 1);
	}

	@Test
	public void bb_aBrokenSettingsRecordIsDroppedForTheDefaults() {
		// A one-byte record 0 is expected to be thrown away on load, giving the default vibration
		// setting and no record 0 left behind.
		Storage.write(0, 1, new byte[] { 17 });
		restart();
		assertTrue(SoundPlayer.vibrationOn);
		assertFalse(Storage.exists(0));
	}

	@Test
	public void c_aCampaignLeftAfterALevelIsContinuedAfterARestart() {
		// Starts the campaign, finishes level one with the cheat key, waits at the next level's
		// intro, then leaves through the in-game menu so that something is saved.
		choose(1644101901);
		waitFor("the level intro", () -> GameEngine.state == 4 && Overlay.visible);
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		key(Canvas_POUND);
		waitFor("the level's end", () -> GameEngine.state == 11 && Overlay.visible);
		key(FIRE);
		waitFor("the next level", () -> GameEngine.state == 4 && Overlay.visible);
		key(FIRE);
		key(RIGHT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		choose(1644101912);
		restart();
		assertTrue(SaveData.active);
		// One finished level is expected to save level 1 and a score above zero.
		assertEquals(1, SaveData.level);
		assertTrue(SaveData.score > 0);
		choose(1644101900);
		waitFor("the level intro", () -> GameEngine.state == 4 && Overlay.visible);
		assertEquals(1, GameEngine.level);
		// The continued game must take its private score field from the saved record.
		assertEquals(SaveData.score, engine("score"));
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
	}

	@Test
	public void d_theInGameMenuResumesWhereTheGameStood() {
		// Relies on test c having left the game in play.
		key(RIGHT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		// Resuming passes through the countdown (state 8) before play (state 9).
		choose(1644101911);
		waitFor("the countdown", () -> GameEngine.state == 8);
		waitFor("play", () -> GameEngine.state == 9);
		assertEquals(1, GameEngine.level);
		key(RIGHT_SOFT);
		waitFor("the in-game menu", () -> Menu.state == 3);
		choose(1644101912);
		waitFor("the main menu", () -> Menu.state == 1);
	}

	@Test
	public void e_exitAsksFirst() {
		choose(1644101903);
		assertTrue(Overlay.visible);
		// Overlay type 2 is the exit question; RIGHT moves to the other answer, and FIRE on it
		// must leave the main menu as it was.
		assertEquals(2, Overlay.type);
		key(RIGHT);
		key(FIRE);
		assertFalse(Overlay.visible);
		assertEquals(1, GameControl.currentState);
		assertEquals(1, Menu.state);
	}

	@Test
	public void f_exitAnsweredYesEndsTheProgram() {
		choose(1644101903);
		// Calls the canvas directly, because key() would then wait three frames on a program that
		// is ending; here the wait is for the emulator's launcher instead.
		canvas.keyPressed(FIRE);
		canvas.keyReleased(FIRE);
		waitFor("the emulator's launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	/**
	 * Canvas is not imported in this file, so the pound key code is named in full here.
	 */
	static final int Canvas_POUND = javax.microedition.lcdui.Canvas.KEY_POUND;
}
