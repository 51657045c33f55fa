import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Issues 2 and 3: the start with the language list, and the text of every id shown. */
public class StartTest extends Harness {

	@Test
	public void startsThroughTheLanguageListToTheMainMenuWithEveryTextInPlace() throws Exception {
		start("Glu-Locale: multi");
		waitFor("the language list", () -> Menu.state == 110 && GameControl.currentState == 1);
		assertEquals(240, GameControl.canvasWidth);
		assertEquals(320, GameControl.canvasHeight);
		key(FIRE);
		toMainMenu();
		String code = new String(Files.readAllBytes(Paths.get("src/main/java/GameEngine.java")), "UTF-8")
				+ new String(Files.readAllBytes(Paths.get("src/main/java/GameControl.java")), "UTF-8");
		Matcher ids = Pattern.compile("16441\\d{5}").matcher(code);
		while (ids.find()) {
			int id = Integer.parseInt(ids.group());
			assertTrue("text " + id, Resources.readChars(id).length > 0);
		}
	}
}
