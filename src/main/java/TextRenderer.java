import javax.microedition.lcdui.Graphics;
// SKELETON: to be written
public final class TextRenderer {
	public static void draw(Graphics g, Object font, char[] text, int x, int y, int anchor) { }
	public static void draw(Graphics g, Object font, String text, int x, int y, int anchor) { }
	public static int width(char[] text) { return 0; }
	public static int boxHeight() { return 0; }
	public static int fontHeight() { return 0; }
}
