// SKELETON: to be written
public final class Localization {
	public static void init() { }
	public static String getString(int id) { return ""; }
	public static void setPaused(boolean paused) { }
}
