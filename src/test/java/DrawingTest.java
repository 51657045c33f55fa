/*
 * Checks drawing in two parts. A campaign board painted into an off-screen 240 x 320 image must
 * show a brick and the paddle apart from the backdrop, and after the brick's cell is emptied a
 * repaint must show the backdrop there again. Then a two-pixel picture checks that OrientedImage
 * draws a sub-region from its own place and that a quarter-turned image is placed by its anchor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The board drawn through the backdrop buffer and the sprites; image regions and turns. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrawingTest extends Harness {

	/**
	 * Reads one pixel and drops its alpha, so it compares with 0xRRGGBB values.
	 */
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
		// Scans for the first cell holding 0 to 5, the values this test treats as a brick.
		while (Level.cells[brick] < 0 || Level.cells[brick] > 5) {
			brick++;
		}
		// Centre of the cell on screen: 26 cells of 8 px a row, with the board 33 px down; cell
		// 27, for example, is column 1, row 1, so x = playfieldX + 12 and y = 45.
		int x = GameEngine.playfieldX + brick % 26 * 8 + 4, y = 33 + brick / 26 * 8 + 4;
		Image screen = Image.createImage(240, 320);
		GameEngine.fullRedraw = true;
		GameEngine.paint(screen.getGraphics());
		// A point 100 px in and 200 px down the board is taken as bare backdrop.
		int backdrop = pixel(screen, GameEngine.playfieldX + 100, 33 + 200);
		assertNotEquals(backdrop, pixel(screen, x, y));
		Sprite paddle = (Sprite) get(GameEngine.class, "playerSprite");
		assertNotEquals(backdrop, pixel(screen, GameEngine.playfieldX + paddle.x, 33 + paddle.y + 4));
		// The cell is emptied and painted again without asking for a full redraw, and the brick's
		// centre must show the backdrop.
		GameEngine.setCell(brick, -1);
		GameEngine.paint(screen.getGraphics());
		assertEquals(backdrop, pixel(screen, x, y));
	}

	@Test
	public void bARegionIsDrawnFromItsPlaceAndATurnedImageFromItsAnchor() throws Exception {
		// Two pixels side by side, red and blue
		BufferedImage art = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		art.setRGB(0, 0, 0xFF0000);
		art.setRGB(1, 0, 0x0000FF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(art, "png", png);
		OrientedImage image = new OrientedImage(png.toByteArray());
		Image screen = Image.createImage(20, 20);
		// A 1 x 1 region taken at (1, 0) draws only the blue pixel.
		new OrientedImage(image, 1, 0, 1, 1).draw(screen.getGraphics(), 0, 0);
		assertEquals(0x0000FF, pixel(screen, 0, 0));
		// A quarter turn shows it one pixel wide and two tall, so its right edge is at x 10
		image.setOrientation(5);
		// Orientation 5 is the quarter turn, so red lands on top and blue under it, both in column
		// 9.
		image.drawAnchored(screen.getGraphics(), 10, 0, Graphics.TOP | Graphics.RIGHT);
		assertEquals(0xFF0000, pixel(screen, 9, 0));
		assertEquals(0x0000FF, pixel(screen, 9, 1));
		// With noPixelData set, building and drawing a region must still run without an exception;
		// the flag is cleared again so it does not carry into later tests.
		OrientedImage.noPixelData = true;
		new OrientedImage(new OrientedImage(png.toByteArray()), 1, 0, 1, 1).draw(screen.getGraphics(), 0, 0);
		OrientedImage.noPixelData = false;
	}
}
