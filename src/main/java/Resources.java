import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Resources by id: each is the file res/<id> in the jar. Texts come from the
 * table res/text (UTF-8, one "<id>=<text>" a line, backslash-n for a line break).
 */
public final class Resources {

	/** The phone's font all text is drawn with. */
	public static Font font;
	/** Colours the loading spinner cycles through. */
	public static int[] colors = { 0xFFFF00, 0xFF8000, 0xFF0000, 0x00FF00 };
	/** The softkey strip (res/200): frames back, ok, menu side by side. */
	public static OrientedImage softkeyImage;

	/** The sounds the game reads before it starts, one per loadNext. */
	private static final int[] gameSounds = { 3, 4, 45 };
	private static int nextSound;
	private static Hashtable texts;
	private static final Hashtable cache = new Hashtable();

	/** Returns the text of a text id (empty if the table has no such id). */
	public static char[] readChars(int id) {
		if (texts == null) {
			loadTexts();
		}
		char[] text = (char[]) texts.get(new Integer(id));
		return text == null ? new char[0] : text;
	}

	private static void loadTexts() {
		texts = new Hashtable();
		String table;
		try {
			table = new String(load("text"), "UTF-8");
		} catch (Exception e) {
			Debug.log("No text table: " + e, true);
			return;
		}
		for (int start = 0, end; start < table.length(); start = end + 1) {
			if ((end = table.indexOf('\n', start)) < 0) {
				end = table.length();
			}
			int eq = table.indexOf('=', start);
			if (eq > start && eq < end) {
				texts.put(new Integer(Integer.parseInt(table.substring(start, eq))),
						TextBuffer.replaceAll(table.substring(eq + 1, end), "\\n", "\n").toCharArray());
			}
		}
	}

	/** Reads the file res/<name> of the jar (null if missing). */
	private static byte[] load(String name) {
		InputStream in = Resources.class.getResourceAsStream("/res/" + name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns the bytes of a resource (null if missing), kept until releaseChunk. */
	public static byte[] readBytes(int id) {
		Integer key = new Integer(id);
		byte[] data = (byte[]) cache.get(key);
		if (data == null && (data = load(String.valueOf(id))) != null) {
			cache.put(key, data);
		}
		return data;
	}

	/** Drops the cached copy of a resource. */
	public static void releaseChunk(int id) {
		cache.remove(new Integer(id));
	}

	/** The kind of a sound by its header: 184549376 midi, 167772160 mpeg, 0 wav. */
	public static int chunkType(int id) {
		byte[] b = readBytes(id);
		if (b == null || b.length < 4) {
			return 0;
		}
		if (b[0] == 'M' && b[1] == 'T' && b[2] == 'h' && b[3] == 'd') {
			return 184549376;
		}
		if ((b[0] == 'I' && b[1] == 'D' && b[2] == '3') || (b[0] == (byte) 0xFF && b[1] == (byte) 0xFB)) {
			return 167772160;
		}
		return 0;
	}

	/** Returns a stream over a resource (null if missing). */
	public static InputStream openStream(int id) {
		byte[] data = readBytes(id);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/** Loads the text table, the font and the softkey strip. */
	public static void init() {
		loadTexts();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Ui.fonts[0] = font;
		Ui.charWidth = font.charWidth('0');
		softkeyImage = new OrientedImage(readBytes(200));
		releaseChunk(200);
	}

	/** Hands the keys pressed since the last frame to GameControl. */
	public static void updateInput() {
		GameControl.pendingFlags |= GameCanvas.queuedFlags;
		GameCanvas.queuedFlags = 0;
	}

	/** Drops the copies the game left in the cache before the menu shows. */
	public static void prepareMenu() {
		cache.clear();
	}

	/** Builds the language list the menu shows and marks the menu ready. */
	public static void prepareMenuData() {
		Localization.init();
		Menu.ready = true;
	}

	/** Loads the next sound the game plays into SoundPlayer's cache; true once all are in. */
	public static boolean loadNext() {
		if (nextSound < gameSounds.length) {
			SoundPlayer.preload(gameSounds[nextSound++]);
			return false;
		}
		nextSound = 0;
		return true;
	}

	/** Drops the keys held when the pause came. */
	public static void onResume() {
		GameControl.clearInputFlags();
		GameCanvas.queuedFlags = 0;
	}
}
