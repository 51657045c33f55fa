/**
 * The touch layout the screens publish, in halved canvas coordinates
 * ({x, y, width, height}), and the board's backdrop mode.
 */
public final class Engine {

	/** Set while a menu list is shown (Menu). */
	public static boolean menuVisible;
	public static int menuItemCount;
	public static int[][] menuItemRects = new int[0][4];
	/** Up and down scroll arrows of the menu list. */
	public static int[][] scrollButtonRects = new int[2][4];
	/** The button of a one-button Overlay. */
	public static int[][] confirmButtonRects = new int[1][4];
	/** The two buttons of a two-choice Overlay. */
	public static int[][] choiceButtonRects = new int[2][4];
	/** 0: no backdrop, dirty rects are filled black; 1: the theme's backdrop. */
	public static int backgroundMode;
}
