// SKELETON: to be written
public final class Level {
	public static byte[] cells = new byte[676 + 30];
	public static int[] cellParams = new int[676 + 30];
	public static int movingCount;
	public static short[] movingCells = new short[30];
	public static byte[] movingGroups = new byte[30];
	public static int[] groupPeriod = new int[8];
	public static int[] groupMotion = new int[8];
	public static int[] groupRangeX = new int[8];
	public static int[] groupRangeY = new int[8];
	public static boolean mirrored;
	public static int ballColor;
	public static void load(byte[] data) { }
	public static int bottomRow() { return 0; }
	public static int kindOf(int level) { return 0; }
	public static int worldOf(int level) { return 0; }
	public static int stageOf(int level) { return 0; }
	public static int firstLevelOf(int world) { return 0; }
}
