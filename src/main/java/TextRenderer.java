import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the phone's own font, in white: '\0' ends the text, '\n'
 * breaks the line, and a '\u000B' at the start of a line is skipped.
 */
public final class TextRenderer {

	private static Font fontOf(Object font) {
		return font instanceof Font ? (Font) font : Resources.font;
	}

	/** Draws the text at x, y; a VCENTER anchor centres all its lines on y. */
	public static void draw(Graphics g, Object font, char[] text, int x, int y, int anchor) {
		Font f = fontOf(font);
		int end = TextBuffer.lengthOf(text);
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= lines(text) * f.getHeight() / 2;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		g.setFont(f);
		g.setColor(0xFFFFFF);
		for (int start = 0, stop; start <= end; start = stop + 1, y += f.getHeight()) {
			stop = lineEnd(text, start, end);
			if (start < stop && text[start] == '\u000B') {
				start++;
			}
			g.drawChars(text, start, stop - start, x, y, anchor);
		}
	}

	public static void draw(Graphics g, Object font, String text, int x, int y, int anchor) {
		draw(g, font, text.toCharArray(), x, y, anchor);
	}

	/** The number of lines of a text, up to its '\0'. */
	static int lines(char[] text) {
		int n = 1;
		for (int i = 0; text != null && i < text.length && text[i] != 0; i++) {
			if (text[i] == '\n')
				n++;
		}
		return n;
	}

	private static int lineEnd(char[] text, int start, int end) {
		while (start < end && text[start] != '\n') {
			start++;
		}
		return start;
	}

	/** Width in pixels of the widest line. */
	public static int width(char[] text) {
		int end = TextBuffer.lengthOf(text);
		int widest = 0;
		for (int start = 0, stop; start <= end; start = stop + 1) {
			stop = lineEnd(text, start, end);
			if (start < stop && text[start] == '\u000B') {
				start++;
			}
			widest = Math.max(widest, Resources.font.charsWidth(text, start, stop - start));
		}
		return widest;
	}

	/** Height of the HUD's text box. */
	public static int boxHeight() {
		return fontHeight() + 2;
	}

	public static int fontHeight() {
		return Resources.font.getHeight();
	}
}
