/*
 * Checks the demo limits set through the properties the game starts with: a play time, a level
 * limit in arcade and campaign, a limit on plays that holds even when storage is set up afresh,
 * and an upsell menu item that opens its URL. The tests run in name order on one shared game, and
 * each leaves it at the main menu for the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** The demo's limits stay in force; the upsell item. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest extends Harness {

	@BeforeClass
	public static void startGame() throws Exception {
		start("Glu-Demo-Enabled: true", "Glu-Wap-Type: 2", "Glu-Demo-URL: http://localhost/full",
				"Glu-Demo-Time-Limit: 3000", "Glu-Demo-Game-Limit: 3", "Glu-Demo-Play-Limit: 3",
				"Glu-Cheats-Enable: true", "Glu-Upsell-Enabled: true", "Glu-Upsell-URL: http://localhost/more");
		toMainMenu();
	}

	/**
	 * Brings the game from the demo-over screen back to the main menu, where the next test starts.
	 */
	private static void demoOverToMenu() {
		waitFor("the demo-over screen", () -> Menu.state == 44 && GameControl.currentState == 1);
		// A softkey sets its flag at once (GameControl.handleCommand), so a frame's end may drop it
		for (int i = 0; i < 3 && Menu.state != 1; i++) {
			key(RIGHT_SOFT);
		}
		waitFor("the main menu", () -> Menu.state == 1);
	}

	@Test
	public void a_aGameEndsAfterTheTimeLimit() {
		playArcade(0, 0);
		demoOverToMenu();
	}

	@Test
	public void b_aGameEndsAfterTheLevelLimit() {
		playArcade(0, 0);
		// Each pound press ends a level, so three presses reach the level limit.
		for (int i = 0; i < 3; i++) {
			key(Canvas.KEY_POUND);
		}
		demoOverToMenu();
	}

	@Test
	public void c_theCampaignStopsBeforeItsFourthLevel() {
		choose(1644101901);
		for (int level = 0; level < 3; level++) {
			waitFor("a level intro", () -> GameEngine.state == 4 && Overlay.visible);
			assertEquals(level, GameEngine.level);
			key(FIRE);
			waitFor("play", () -> GameEngine.state == 9);
			key(Canvas.KEY_POUND);
			waitFor("the level's end", () -> GameEngine.state == 11 && Overlay.visible);
			key(FIRE);
		}
		demoOverToMenu();
		// The fourth level, index 3, is set as next but never played.
		assertEquals(3, GameEngine.level);
	}

	@Test
	public void d_noGameStartsOncePlaysAreUsedUpAlsoAfterARestart() {
		choose(1644101917);
		waitFor("the difficulty list", () -> Menu.state == 2);
		key(FIRE);
		// No game starts: the menu moves to state 45 while control stays in state 1.
		assertEquals(45, Menu.state);
		assertEquals(1, GameControl.currentState);
		// Setting storage up again, as a restart would, must still leave no play.
		Storage.init(3);
		assertFalse(GameControl.canPlayDemo());
	}

	@Test
	public void e_theUpsellItemOpensItsUrl() {
		String[] opened = new String[1];
		// The emulator's message listener catches the text shown when a URL is opened, so the test
		// can wait for the upsell URL at its end.
		Message.addListener((level, title, text, e) -> opened[0] = text);
		key(RIGHT_SOFT);
		waitFor("the main menu", () -> Menu.state == 1);
		choose(1644101937);
		waitFor("the URL", () -> opened[0] != null && opened[0].endsWith(" http://localhost/more"));
	}
}
