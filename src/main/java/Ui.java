import javax.microedition.lcdui.Graphics;

/**
 * What has no other home: the board's theme, the fonts (set by Resources.init) and the
 * campaign's level ids in play order.
 */
public final class Ui {
	/** The theme of the board, 0 (arcade) to 4; -1 none. */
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

	/**
	 * Sets the theme and paints its backdrop into DirtyRegionBuffer's buffer: the arcade (0)
	 * has a plain black one, the campaign's themes a flat picture, one colour a theme and
	 * variant (AnimationData's palette stripe 64 + theme * 4 + variant).
	 */
	public static void loadTheme(int theme, int variant) {
		style = theme;
		Engine.backgroundMode = theme == 0 ? 0 : 1;
		AnimationData.frames[4][0][0] = 64 + theme * 4 + variant;
		DirtyRegionBuffer.paintOverlay();
	}

	/** Fills the whole canvas with a colour. */
	public static void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);
		g.setColor(color);
		g.fillRect(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);
	}
}
