import javax.microedition.lcdui.Graphics;
// SKELETON: to be written
public final class Ui {
	public static int style = -1;
	public static Object[] fonts = new Object[1];
	public static int charWidth;
	public static int[] levelResources = {
			1661206960, 1661206961, 1661206962, 1661206963, 1661206964, 1661206965,
			1661206966, 1661206967, 1661206968, 1661206969, 1661206970, 1661206971,
			1661206972, 1661206973, 1661206974, 1661206975, 1661206976, 1661206977,
			1661206978, 1661206979, 1661206980, 1661206981, 1661206982, 1661206983,
			1661206984, 1661206985, 1661206986, 1661206987, 1661206988, 1661206989,
			1661206990 };
	public static void loadTheme(int theme, int variant) { }
	public static void fillScreen(Graphics g, int color) { }
}
