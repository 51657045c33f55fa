import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Issue 4: the board drawn through the backdrop buffer and the sprites. */
public class DrawingTest extends Harness {

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void aBrokenBrickShowsTheBackdropAndThePaddleIsDrawn() throws Exception {
		start();
		toMainMenu();
		choose(1644101901);
		waitFor("the level intro", () -> GameEngine.state == 4 && Overlay.visible);
		key(FIRE);
		waitFor("play", () -> GameEngine.state == 9);
		GameControl.pauseGame();
		int brick = 0;
		while (Level.cells[brick] < 0 || Level.cells[brick] > 5) {
			brick++;
		}
		int x = GameEngine.playfieldX + brick % 26 * 8 + 4, y = 33 + brick / 26 * 8 + 4;
		Image screen = Image.createImage(240, 320);
		GameEngine.fullRedraw = true;
		GameEngine.paint(screen.getGraphics());
		int backdrop = pixel(screen, GameEngine.playfieldX + 100, 33 + 200);
		assertNotEquals(backdrop, pixel(screen, x, y));
		Sprite paddle = (Sprite) get(GameEngine.class, "playerSprite");
		assertNotEquals(backdrop, pixel(screen, GameEngine.playfieldX + paddle.x, 33 + paddle.y + 4));
		GameEngine.setCell(brick, -1);
		GameEngine.paint(screen.getGraphics());
		assertEquals(backdrop, pixel(screen, x, y));
	}
}
