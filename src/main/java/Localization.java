/**
 * The languages that ship and the texts as Strings; pausing stops the sound.
 */
public final class Localization {

	/** Text ids of the names of the languages that ship; GameControl.language is the chosen one. */
	public static int[] languageNames;

	/** Builds the list of languages that ship: English only. */
	public static void init() {
		languageNames = new int[] { 1644101938 };
	}

	/** Returns the text of a text id. */
	public static String getString(int id) {
		return new String(Resources.readChars(id));
	}

	/** Stops the sound when the program is paused. */
	public static void setPaused(boolean paused) {
		if (paused) {
			SoundPlayer.stopCurrent();
		}
	}
}
