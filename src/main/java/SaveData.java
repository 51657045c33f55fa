import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
// SKELETON: to be written
public final class SaveData {
	public static boolean active;
	public static int lives;
	public static int level;
	public static int score;
	public static boolean multiplierHintShown;
	public static boolean tipShown;
	public static void completeLevel(int level) { }
	public static boolean hasSecret(int level) { return false; }
	public static boolean isLevelAvailable(int level) { return true; }
	public static boolean isWorldAvailable(int world) { return true; }
	public static boolean isNewBonus(int bonus) { return false; }
	public static void reset() { }
	public static void load(DataInputStream in) throws IOException { }
	public static void save(DataOutputStream out) throws IOException { }
}
