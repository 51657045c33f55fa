import javax.microedition.lcdui.Graphics;

/**
 * The modal box over the menu or the game: a title (or none), a text and one
 * button (type 1) or two choices, Yes and No (type 2, the highlighted one in
 * selection). Its button rects are published in Engine for TouchCanvas.
 */
public final class Overlay {
	public static boolean visible;
	/** True while shown: GameControl runs update here instead of the screen below. */
	public static boolean blocking;
	public static int type;
	/** The highlighted choice of a type 2 box: 0 Yes, 1 No. */
	public static int selection;
	private static char[] title;
	private static char[] text;
	/** The first text line shown, and its largest value (a long text scrolls). */
	private static int scroll;
	private static int maxScroll;

	/**
	 * Shows the box with copies of the title and text ('\0'-ended or exact
	 * length), as the caller may rebuild its buffers.
	 */
	public static void show(char[] newTitle, char[] newText, int newType) {
		title = copy(newTitle);
		text = copy(newText);
		type = newType;
		selection = scroll = 0;
		visible = blocking = true;
	}

	/**
	 * Fire or a softkey confirms and hides the box (the right softkey and back
	 * answer No in a type 2); up/down scroll the text of a type 1, left/right
	 * or up/down move the choice of a type 2.
	 */
	public static void update(int elapsed) {
		int flags = GameControl.pendingFlags;
		if (type == 2) {
			if ((flags & (GameCanvas.UP | GameCanvas.LEFT)) != 0)
				selection = 0;
			if ((flags & (GameCanvas.DOWN | GameCanvas.RIGHT)) != 0)
				selection = 1;
			if ((flags & (GameCanvas.RIGHT_SOFTKEY | GameCanvas.BACK)) != 0)
				selection = 1;
		} else if ((flags & GameCanvas.UP) != 0 && scroll > 0) {
			scroll--;
		} else if ((flags & GameCanvas.DOWN) != 0 && scroll < maxScroll) {
			scroll++;
		}
		if ((flags & (GameCanvas.FIRE | GameCanvas.LEFT_SOFTKEY | GameCanvas.RIGHT_SOFTKEY | GameCanvas.BACK)) != 0) {
			visible = blocking = false;
			// The game below draws only what changed: have it draw all again
			GameEngine.fullRedraw = true;
		}
	}

	/**
	 * Draws the box centred on the screen, and publishes its buttons' rects.
	 */
	public static void paint(Graphics g) {
		int w = GameControl.canvasWidth;
		int h = GameControl.canvasHeight;
		int fh = TextRenderer.fontHeight();
		int lines = TextRenderer.lines(text);
		int shown = Math.min(lines, (h - 80) / fh - 3);
		maxScroll = lines - shown;
		int boxHeight = (title != null ? fh + 6 : 0) + shown * fh + fh + 28;
		int y = (h - boxHeight) / 2;
		g.setColor(0x202040);
		g.fillRect(12, y, w - 24, boxHeight);
		g.setColor(0xFFFFFF);
		g.drawRect(12, y, w - 25, boxHeight - 1);
		y += 8;
		if (title != null) {
			TextRenderer.draw(g, Resources.font, title, w / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += fh + 6;
		}
		g.setClip(12, y, w - 24, shown * fh);
		TextRenderer.draw(g, Resources.font, text, w / 2, y - scroll * fh, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, w, h);
		y += shown * fh + 6;
		if (type == 2) {
			button(g, Engine.choiceButtonRects[0], w / 2 - 88, y, 1644101922, selection == 0);
			button(g, Engine.choiceButtonRects[1], w / 2 + 8, y, 1644101929, selection == 1);
		} else {
			button(g, Engine.confirmButtonRects[0], w / 2 - 40, y, 1644101900, true);
		}
	}

	/** Draws an 80 px wide button labelled with a text id, and sets its rect. */
	private static void button(Graphics g, int[] r, int x, int y, int id, boolean selected) {
		int h = TextRenderer.fontHeight() + 6;
		rect(r, x, y, 80, h);
		g.setColor(selected ? 0x2F88F8 : 0x202040);
		g.fillRect(x, y, 80, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, 79, h - 1);
		TextRenderer.draw(g, Resources.font, Resources.readChars(id), x + 40, y + 3, Graphics.HCENTER | Graphics.TOP);
	}

	/** Sets a touch rect in halved canvas coordinates, as TouchCanvas compares them. */
	static void rect(int[] r, int x, int y, int w, int h) {
		r[0] = x >> 1;
		r[1] = y >> 1;
		r[2] = w >> 1;
		r[3] = h >> 1;
	}

	private static char[] copy(char[] s) {
		if (s == null)
			return null;
		int n = TextBuffer.lengthOf(s);
		char[] c = new char[n];
		System.arraycopy(s, 0, c, 0, n);
		return c;
	}
}
