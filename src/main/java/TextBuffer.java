/**
 * Builds NUL-terminated text in one shared static char buffer of 1201 chars, with writePos as the
 * shared write cursor. clear rewinds the cursor, and each append copies characters at the cursor
 * and writes a 0 after them. Nothing checks bounds, so writing past the end throws
 * ArrayIndexOutOfBoundsException. After clearBuffer, appends fail until allocateBuffer runs again.
 * formatNumber returns its shared scratch array, so the next call overwrites its result. The other
 * helpers scan NUL-terminated arrays, parse strings and substitute %n placeholders.
 */
public final class TextBuffer {

	private static int writePos;

	private static char[] numberBuffer;

	public static char[] text;

	static {
		// 11 chars for "-2147483648" plus one for the terminator gives 12.
		numberBuffer = new char[1 + String.valueOf(Integer.MIN_VALUE).length()];
		allocateBuffer();
	}

	public TextBuffer() {
	}

	public static void allocateBuffer() {
		text = new char[1200 + 1];
	}

	public static void clearBuffer() {
		text = null;
	}

	public static void clear() {
		writePos = 0;
	}

	public static void append(final char ch) {
		text[writePos++] = ch;
		text[writePos] = '\0';
	}

	public static void appendText(final int resourceId) {
		appendChars(Resources.readChars(resourceId));
	}

	private static void appendChars(final char[] text) {
		final int len = lengthOf(text);
		System.arraycopy(text, 0, TextBuffer.text, writePos, len);
		writePos += len;
		TextBuffer.text[writePos] = '\0';
	}

	public static void append(final String text) {
		for (int i = 0; i < text.length(); i += 1)
			TextBuffer.text[writePos++] = text.charAt(i);
		TextBuffer.text[writePos] = '\0';
	}

	public static void appendNumber(final int value) {
		appendChars(formatNumber(value));
	}

	public static char[] formatNumber(int value) {
		final char[] dst = numberBuffer;
		int off = 0;
		final boolean negative = value < 0;
		if (negative) {
			value = -value;
			dst[off++] = '-';
		}
		int len = 0;
		// Counting digits first lets them be written right to left; 305 gives len 3.
		int i = value;
		do {
			len += 1;
			i /= 10;
		} while (i != 0);
		dst[off + len] = 0;
		while (len-- > 0) {
			// Math.abs handles Integer.MIN_VALUE, whose negation overflows and stays negative, so
			// its digits still come out right.
			dst[off + len] = (char) (48 + Math.abs(value % 10));
			value /= 10;
		}
		return dst;
	}

	public static int lengthOf(final char[] text) {
		for (int i = 0; i < text.length; i += 1)
			if (text[i] == 0)
				return i;
		// An array with no 0 counts as full length.
		return text.length;
	}

	public static int indexOf(final char[] text, final char ch, final int start) {
		for (int i = start; i < text.length; i += 1) {
			if (text[i] == ch)
				return i;
			if (text[i] == 0)
				break;
		}
		return -1;
	}

	public static int readInt(final String data, final int index) {
		// The char at 2*index gives the high 16 bits and the next char the low 16. Example: chars
		// 1 and 2 give 65538.
		return data.charAt(index << 1) << 16 | data.charAt((index << 1) + 1);
	}

	public static boolean parseBoolean(final String data) {
		if (data != null && data.toLowerCase().equals("true"))
			return true;
		return false;
	}

	public static String formatArgs(String text, final String[] args) {
		for (int i = 0; i < args.length; i += 1)
			text = replaceAll(text, "%" + i + "", args[i]);
		text = replaceAll(text, "", "");
		return text;
	}

	public static String replaceAll(String source, final String search,
			final String replace) {
		int pos = 0;
		// The search goes on after each replacement, so a replacement holding the search is kept
		while ((pos = source.indexOf(search, pos)) != -1) {
			source = source.substring(0, pos) + replace
					+ source.substring(pos + search.length());
			pos += replace.length();
		}
		return source;
	}

}
