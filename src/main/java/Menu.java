import javax.microedition.lcdui.Graphics;
// SKELETON: to be written
public final class Menu {
	public static int state;
	public static int mode;
	public static boolean busy;
	public static boolean interrupted;
	public static boolean cheatToggle;
	public static int selectedIndex;
	public static int firstVisibleIndex;
	public static int itemCount;
	public static boolean isReady() { return true; }
	public static void reset() { }
	public static void resetAnimation() { }
	public static void setState(int newState) { state = newState; }
	public static void applyState() { }
	public static void update(int elapsed) { }
	public static void paint(Graphics g) { }
}
