import javax.microedition.lcdui.Graphics;
// SKELETON: to be written
public final class Overlay {
	public static boolean visible;
	public static boolean blocking;
	public static int type;
	public static int selection;
	public static void show(char[] title, char[] text, int type) { }
	public static void update(int elapsed) { }
	public static void paint(Graphics g) { }
}
