import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
// SKELETON: to be written
public final class Resources {
	public static Object font;
	public static int[] colors = { 0xFFFFFF };
	public static OrientedImage softkeyImage;
	public static char[] readChars(int id) { return new char[0]; }
	public static byte[] readBytes(int id) { return null; }
	public static void releaseChunk(int id) { }
	public static int chunkType(int id) { return 0; }
	public static InputStream openStream(int id) { return null; }
	public static void init() { }
	public static void updateInput() { }
	public static void prepareMenu() { }
	public static void prepareMenuData() { }
	public static boolean loadNext() { return true; }
	public static void onResume() { }
}
