import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved progress and settings, kept in the settings record (GameControl.loadSettings/
 * saveSettings write a version byte and vibration before it). Its part of the record:
 * sound (boolean), GameEngine.options (byte), active (boolean), lives, level, score (int),
 * multiplierHintShown, tipShown (boolean), levels done (int, a bit per level),
 * secrets found (byte, a bit per world 0..3), bonuses seen (int, a bit per bonus kind).
 */
public final class SaveData {
	/** The campaign save: a game to continue, its lives, level and score. */
	public static boolean active;
	public static int lives;
	public static int level;
	public static int score;
	public static boolean multiplierHintShown;
	public static boolean tipShown;
	/** Campaign levels done, a bit per level. */
	private static int levelsDone;
	/** Secrets found, a bit per world 0..3; each opens its world's bonus level. */
	private static int secrets;
	/** Bonus kinds caught before, a bit per kind. */
	private static int bonusesSeen;

	public static void completeLevel(int level) {
		levelsDone |= 1 << level;
	}

	/** True when this finished level holds its world's secret, not found before; records it. */
	public static boolean hasSecret(int level) {
		int world = Level.worldOf(level);
		if (world > 3 || level != Level.firstLevelOf(world) + 1 || (secrets & 1 << world) != 0)
			return false;
		secrets |= 1 << world;
		return true;
	}

	/** Stages and bosses always; a bonus level once its world's secret is found. */
	public static boolean isLevelAvailable(int level) {
		if (level >= Level.firstLevelOf(5))
			return false;
		return Level.kindOf(level) < 2 || Menu.cheatToggle || (secrets & 1 << Level.worldOf(level)) != 0;
	}

	/** Worlds 0..3 always; world 4 once the four secrets are found. */
	public static boolean isWorldAvailable(int world) {
		return world < 4 || world == 4 && (secrets == 15 || Menu.cheatToggle);
	}

	/** True the first time a bonus kind is caught. */
	public static boolean isNewBonus(int bonus) {
		if ((bonusesSeen & 1 << bonus) != 0)
			return false;
		bonusesSeen |= 1 << bonus;
		return true;
	}

	/** Defaults: sound on, no options, no progress. */
	public static void reset() {
		SoundPlayer.setSoundEnabled(true);
		GameEngine.options = 0;
		active = false;
		lives = level = score = 0;
		multiplierHintShown = tipShown = false;
		levelsDone = secrets = bonusesSeen = 0;
	}

	public static void load(DataInputStream in) throws IOException {
		SoundPlayer.setSoundEnabled(in.readBoolean());
		GameEngine.options = in.readByte();
		active = in.readBoolean();
		lives = in.readInt();
		level = in.readInt();
		score = in.readInt();
		multiplierHintShown = in.readBoolean();
		tipShown = in.readBoolean();
		levelsDone = in.readInt();
		secrets = in.readByte();
		bonusesSeen = in.readInt();
	}

	public static void save(DataOutputStream out) throws IOException {
		out.writeBoolean(SoundPlayer.soundEnabled);
		out.writeByte(GameEngine.options);
		out.writeBoolean(active);
		out.writeInt(lives);
		out.writeInt(level);
		out.writeInt(score);
		out.writeBoolean(multiplierHintShown);
		out.writeBoolean(tipShown);
		out.writeInt(levelsDone);
		out.writeByte(secrets);
		out.writeInt(bonusesSeen);
	}
}
