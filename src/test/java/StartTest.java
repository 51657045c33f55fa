/*
 * Has no class setup: test a starts the emulator itself with the multi-language locale, so the
 * language list (state 110) comes before the usual first screens. Test a then checks the canvas
 * size and requires a non-empty text for every number in GameEngine and GameControl that matches
 * 16441 followed by five digits. Test b, run second, turns the display and expects the loop to
 * halt until it is turned back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** The start with the language list, and the text of every id shown; the turn prompt. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Harness {

	/** Resizes the emulator's display as its window does. */
	private static void resize(int width, int height) {
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
		// Tells the running MIDlet about the new display size, as a window resize would.
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	@Test(timeout = 60000)
	public void a_startsThroughTheLanguageListToTheMainMenuWithEveryTextInPlace() throws Exception {
		start("Glu-Locale: multi");
		waitFor("the language list", () -> Menu.state == 110 && GameControl.currentState == 1);
		// 240 by 320 is the size Harness.start gives the resizable device.
		assertEquals(240, GameControl.canvasWidth);
		assertEquals(320, GameControl.canvasHeight);
		key(FIRE);
		toMainMenu();
		String code = new String(Files.readAllBytes(Paths.get("src/main/java/GameEngine.java")), "UTF-8")
				+ new String(Files.readAllBytes(Paths.get("src/main/java/GameControl.java")), "UTF-8");
		// Any ten-digit literal with this prefix in either source counts as a text id and must
		// resolve.
		Matcher ids = Pattern.compile("16441\\d{5}").matcher(code);
		while (ids.find()) {
			int id = Integer.parseInt(ids.group());
			assertTrue("text " + id, Resources.readChars(id).length > 0);
		}
		// Replacing "%0" in "%0b" with "a%0" gives "a%0b": the "%0" that the replacement brings in
		// is not searched again.
		assertEquals("a%0b", TextBuffer.replaceAll("%0b", "%0", "a%0"));
	}

	@Test
	public void b_aScreenTurnedAfterTheLanguageListShowsThePromptAndTheGameWaits() {
		// Relies on test a having left the main menu showing.
		resize(320, 240);
		waitFor("the turn prompt", () -> GameControl.drawingLoading);
		int frame = GameControl.frameCount;
		// The frame count must not move during 300 ms while the turn prompt shows.
		Util.sleep(300);
		assertEquals(frame, GameControl.frameCount);
		resize(240, 320);
		waitFor("the game again", () -> !GameControl.drawingLoading);
		frames(3);
		// After turning back, the game returns to the main menu it left.
		assertEquals(1, Menu.state);
	}
}
