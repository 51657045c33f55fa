/**
 * The board of one level: 26 x 26 cells, then up to 30 moving tiles (cells 676..705), and the
 * campaign's layout (the level resource ids are Ui.levelResources).
 *
 * A level file (res/<id>) is text, one line each ('\n' ends a line):
 * - board rows, top row first, one character per cell: '.' empty, ']' the right half of a
 *   2-cell tile, else the kind: its index in KINDS ('0'..'9' = 0..9, 'a' = 10 .. 'u' = 30).
 *   A short row ends with empty cells; missing rows are empty.
 * - setting lines, anywhere, a word starting with a capital letter and decimal numbers:
 *   Mirrored                              the companion paddle is at the top
 *   Ball n                                ball colour (0 normal, else ball type 3 + n - 1)
 *   Group g period motion rangeX rangeY   moving group g 0..7: period in ms (0 still),
 *                                         motion 0 circle, 1 back and forth; ranges in pixels
 *   Param row col value                   the parameter of a cell (bonus mask of 13, group of
 *                                         21/30, toggle mask of 22, channels of 24)
 *   Tile g row col kind [param]           a moving tile of group g based at that cell
 */
public final class Level {
	public static byte[] cells = new byte[676 + 30];
	public static int[] cellParams = new int[676 + 30];
	public static int movingCount;
	/** Base cell of each moving tile. */
	public static short[] movingCells = new short[30];
	public static byte[] movingGroups = new byte[30];
	public static int[] groupPeriod = new int[8];
	public static int[] groupMotion = new int[8];
	public static int[] groupRangeX = new int[8];
	public static int[] groupRangeY = new int[8];
	public static boolean mirrored;
	public static int ballColor;

	/** Cell kinds by character: the index is the kind. */
	private static final String KINDS = "0123456789abcdefghijklmnopqrstu";
	/** Kind of each campaign level: 0 stage, 1 boss, 2..4 bonus level 1..3. */
	private static final String LEVEL_KINDS = "0000100120000130000140000120001";
	/** First level of each world; the last entry is the end (world 5). */
	private static final int[] FIRST_LEVELS = { 0, 9, 15, 21, 27, 31 };

	/** Parses a level file and resets the board for the new level. */
	public static void load(byte[] data) {
		for (int i = 0; i < 676 + 30; i++) {
			cells[i] = -1;
			cellParams[i] = 0;
		}
		for (int i = 0; i < 8; i++)
			groupPeriod[i] = groupMotion[i] = groupRangeX[i] = groupRangeY[i] = 0;
		movingCount = 0;
		mirrored = false;
		ballColor = 0;
		int row = 0;
		for (int p = 0, end; p < data.length; p = end + 1) {
			for (end = p; end < data.length && data[end] != '\n'; end++) {}
			byte key = p < end ? data[p] : 0;
			if (key < 'A' || key > 'Z') {
				for (int c = 0; c < 26 && p + c < end; c++)
					cells[row * 26 + c] = (byte) (data[p + c] == ']' ? -2 : KINDS.indexOf(data[p + c]));
				row++;
				continue;
			}
			int[] v = new int[6];
			int n = 0;
			for (int k = p + 1; k <= end; k++) {
				int digit = k < end ? data[k] - '0' : -1;
				if (digit >= 0 && digit <= 9)
					v[n] = v[n] * 10 + digit;
				else if (data[k - 1] >= '0' && data[k - 1] <= '9')
					n++;
			}
			switch (key) {
			case 'M':
				mirrored = true;
				break;
			case 'B':
				ballColor = v[0];
				break;
			case 'G':
				groupPeriod[v[0]] = v[1];
				groupMotion[v[0]] = v[2];
				groupRangeX[v[0]] = v[3];
				groupRangeY[v[0]] = v[4];
				break;
			case 'P':
				cellParams[v[0] * 26 + v[1]] = v[2];
				break;
			case 'T':
				movingGroups[movingCount] = (byte) v[0];
				movingCells[movingCount] = (short) (v[1] * 26 + v[2]);
				cells[676 + movingCount] = (byte) v[3];
				cellParams[676 + movingCount++] = v[4];
				break;
			default:
				break;
			}
		}
	}

	/** Lowest board row that holds a tile, -1 when the board is empty. */
	public static int bottomRow() {
		for (int i = 675; i >= 0; i--)
			if (cells[i] != -1)
				return i / 26;
		return -1;
	}

	/** Kind of a campaign level: 0 stage, 1 boss, 2..4 bonus level 1..3 (0 past the end). */
	public static int kindOf(int level) {
		return level < LEVEL_KINDS.length() ? LEVEL_KINDS.charAt(level) - '0' : 0;
	}

	/** World 0..4 of a campaign level; 5 past the last level. */
	public static int worldOf(int level) {
		int world = 0;
		while (world < 5 && level >= FIRST_LEVELS[world + 1])
			world++;
		return world;
	}

	/** Stage number (0-based) of a level among the stages of its world. */
	public static int stageOf(int level) {
		int stage = 0;
		for (int i = firstLevelOf(worldOf(level)); i < level; i++)
			if (kindOf(i) == 0)
				stage++;
		return stage;
	}

	/** First level of a world; firstLevelOf(5) is the number of levels. */
	public static int firstLevelOf(int world) {
		return FIRST_LEVELS[world];
	}
}
