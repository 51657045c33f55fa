/*
 * Loads and frees the game's resource packs, images and per-stage level data, draws the title
 * images and framed boxes, and defers sound playback to a pending id. Startup runs initResources,
 * and loadAssets loads the gameplay images once until releaseAll clears imagesLoaded.
 * ensureDataLoaded and setStage read a stage's data stream into LevelData. The loaders load
 * chunks, then open the pack, read images and close the pack. Sounds go through setPendingSound,
 * then applyPendingSound and playPendingSound, which hand the id to SoundPlayer.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Stage {

	/**
	 * Colors for Graphics.setColor as 0xRRGGBB ints; drawFrame picks among them by index modulo 3.
	 */
	public static final int[] borderColors = {2842839, 15640020, 16514556};

	public static final int[] imageIds = {587399598, 587399599, 587399600, 587399601, 587399602, 587399603, 587399604,
			587399605, 587399606, 587399607, 587399608, 587399609, 587399610, 587399611, 587399612, 587399613,
			587399614, 587399615, 587399616, 587399617, 587399618, 587399619, 587399620, 587399621, 587399622,
			587399623, 587399624, 587399625, 587399626, 587399627, 587399628, 587399629, 587399630, 587399631,
			587399632, 587399633, 587399634, 587399635, 587399636, 587399637, 587399638, 587399639, 587399640,
			587399641, 587399642, 587399643, 587399644, 587399645, 587399646, 587399647, 587399648, 587399649,
			587399650, 587399651, 587399652, 587399653, 587399654, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	public static boolean imagesLoaded;

	public static boolean dataLoaded;

	/**
	 * -1, set in the static block, means no stage has been chosen, so ensureDataLoaded skips
	 * loadStageData.
	 */
	public static int level;

	public static int subLevel;

	/**
	 * Widest glyph among the characters of one text resource, measured in initResources.
	 */
	public static int maxCharWidth;

	public static int maxDigitWidth;

	public static Object sharedImage;

	public static Object[] sharedImages;

	public static Sprite logoImage;

	public static Sprite backgroundImage;

	private static Sprite titleScreenImage;

	public static Sprite titleImage;

	public static Sprite hudImage;

	public static Sprite iconImage;

	public static Sprite tileImage;

	public static Sprite spriteImage;

	private static boolean soundToggle;

	private static int pendingSound;

	private static int queuedSound;

	static {
		final int[] blank5 = {0, 0, 0, 0, 0};
		final int[] blank4 = {0, 0, 0, 0};
		final int[] blank16 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		level = -1;
		sharedImages = new Object[4];
	}

	public Stage() {
	}

	public static void initResources() {
		Resources.selectPack(TextBuffer.readInt("", GameConfig.variant));
		Resources.loadChunk(621674905);
		Resources.loadChunk(621674983);
		Resources.loadChunk(621674906);
		Resources.openPack();
		logoImage = ImageLoader.load(587465194);
		FontUtil.init(50332059);
		sharedImage = sharedImages[0] = ImageLoader.load(33554844);
		for (int i = 1; i < 4; i += 1)
			sharedImages[i] = sharedImages[0];
		final char[] str = Resources.readChars(1644102017);
		for (int i = 0; i < str.length; i += 1)
			maxCharWidth = Math.max(maxCharWidth, FontUtil.charWidth(str[i]));
		for (int i = 0; i < 10; i += 1)
			maxDigitWidth = Math.max(maxDigitWidth,
					FontUtil.charWidth((char) (48 + i)));
		Resources.closePack();
		if (GameConfig.textMode != 0)
			GameConfig.textChars = Resources.readChars(570360064);
		if (GameConfig.textMode == GameConfig.textModeFull)
			Resources.readChars(570360066);
		System.gc();
	}

	public static void loadBackground() {
		Resources.loadChunk(621674909);
		Resources.loadChunk(621674911);
		Resources.openPack();
		backgroundImage = ImageLoader.load(570491294);
		Resources.closePack();
		System.gc();
	}

	public static void releaseImages() {
		backgroundImage = null;
		titleScreenImage = null;
		System.gc();
	}

	public static void loadTitleScreenImage() {
		// A variant without a case leaves titleScreenImage unchanged, and a loading failure is
		// only logged.
		try {
			switch (GameConfig.variant) {
			case 0:
			case 3:
				titleScreenImage = ImageLoader.load(570556832);
				break;
			case 1:
				titleScreenImage = ImageLoader.load(570556833);
				break;
			case 2:
				titleScreenImage = ImageLoader.load(570556834);
				break;
			case 4:
				titleScreenImage = ImageLoader.load(570556835);
				break;
			case 5:
			case 6:
				titleScreenImage = ImageLoader.load(570556836);
				break;
			}
		} catch (final Exception ex) {
			System.out.println("Missing image IMG_TITLESCREEN "
					+ GameConfig.variant);
			System.out.println("- or missing image IMG_TITLE "
					+ GameConfig.variant);
		}
	}

	private static void releaseAll() {
		imagesLoaded = false;
		titleImage = null;
		tileImage = null;
		spriteImage = null;
		hudImage = null;
		iconImage = null;
		Menu.release();
		Resources.releaseChunk(1644101988);
		Resources.releaseChunk(1644101990);
		Resources.releaseChunk(1644101968);
		System.gc();
	}

	public static void loadAssets() {
		// The flag makes repeated calls do nothing until releaseAll clears it.
		if (!imagesLoaded) {
			unloadMap();
			unloadMap();
			clearCaches();
			Resources.openPack();
			loadImages();
			Resources.closePack();
			Menu.init();
			System.gc();
		}
	}

	public static void clearCaches() {
		Resources.loadChunk(621674983);
		Resources.loadChunk(621674911);
		Resources.loadChunk(621674904);
	}

	public static void loadImages() {
		imagesLoaded = true;
		// Must run between Resources.openPack and closePack, as loadAssets calls it.
		tileImage = ImageLoader.load(570687976);
		spriteImage = ImageLoader.load(570687977);
		hudImage = ImageLoader.load(570687980);
		iconImage = ImageLoader.load(570687979);
	}

	public static void unloadMap() {
		// The flag keeps LevelData.unload from running twice in a row; the gc runs either way.
		if (dataLoaded) {
			dataLoaded = false;
			LevelData.unload();
		}
		System.gc();
	}

	public static boolean ensureDataLoaded() throws IOException {
		if (!dataLoaded) {
			// Gameplay images and menu resources are freed first. dataLoaded is set even when
			// level is -1 and nothing was read.
			releaseAll();
			if (level != -1)
				loadStageData();
			Scroller.clear();
			System.gc();
			dataLoaded = true;
		}
		return dataLoaded;
	}

	private static void loadStageData() throws IOException {
		TextBuffer.clearBuffer();
		SceneLoader.unload();
		releaseAll();
		LevelData.unload();
		final DataInputStream is = new DataInputStream(
				Resources.openStream(50332151));
		// The single base id means every cell's base-index byte in the stream must be 0, or the
		// lookup in the cell loop throws ArrayIndexOutOfBoundsException.
		LevelData.baseIds = new int[1];
		for (int i = 0; i < 1; i += 1) {
			final int[] result = Resources.readIntArray(621675103);
			LevelData.baseIds[0] = result[0];
			Resources.unlockChunk(621675103);
		}
		LevelData.mapA = new short[5][][];
		LevelData.mapB = new short[5][][];
		LevelData.mapC = new short[5][][];
		LevelData.mapD = new short[5][][];
		LevelData.mapE = new int[5][][];
		LevelData.mapF = new int[5][][];
		LevelData.blobs = new byte[22][];
		// The stream opens with 22 blobs, each a short byte count followed by that many bytes.
		for (int i = 0; i < 22; i += 1) {
			LevelData.blobs[i] = new byte[is.readShort()];
			is.readFully(LevelData.blobs[i]);
		}
		LevelData.tileValues = new int[45 + 20 * 13];
		LevelData.tileParamA = new short[45 + 20 * 13];
		LevelData.tileParamB = new short[45 + 20 * 13];
		LevelData.cellKind = new byte[20 * 13];
		LevelData.cellSub = new byte[20 * 13];
		LevelData.cellExtra = new byte[20 * 13];
		LevelData.cellSprites = new Sprite[20 * 13];
		// Then come 260 (20 by 13) four-byte cell records: base index, an unsigned offset added to
		// that base id, kind, sub and extra. tileParamA and tileParamB stay zero for these
		// entries.
		for (int i = 0; i < 20 * 13; i += 1) {
			LevelData.tileValues[i] = LevelData.baseIds[is.readByte()]
					+ is.readUnsignedByte();
			LevelData.cellKind[i] = is.readByte();
			LevelData.cellSub[i] = is.readByte();
			LevelData.cellExtra[i] = is.readByte();
		}
		// Last come 45 entries, each an int followed by two shorts.
		for (int i = 20 * 13; i < 45 + 20 * 13; i += 1) {
			LevelData.tileValues[i] = is.readInt();
			LevelData.tileParamA[i] = is.readShort();
			LevelData.tileParamB[i] = is.readShort();
		}
		is.close();
		LevelData.selectLayer(4);
		LevelData.selectLayer(level);
		LevelData.selectLayer(level, subLevel);
		// Example: level 2, subLevel 3 selects index 2*5+3=13 with 4 as the first argument.
		LevelData.selectLayer(4, level * 5 + subLevel);
		TextBuffer.allocateBuffer();
		SceneLoader.load();
	}

	public static void setStage(final int level, final int subLevel)
			throws IOException {
		// Data reloads only when the pair changes; repeating the same pair keeps what is loaded.
		if (level != Stage.level || subLevel != Stage.subLevel) {
			if (level != Stage.level)
				Stage.level = level;
			Stage.subLevel = subLevel;
			loadStageData();
		}
	}

	public static void drawTitle(final Graphics g) {
		Background.draw(g, 3115256);
		// Loaded on first draw. A variant without a case leaves it null, and then only the
		// background is drawn.
		if (titleImage == null)
			try {
				switch (GameConfig.variant) {
				case 0:
				case 3:
					titleImage = ImageLoader.load(570556837);
					break;
				case 1:
					titleImage = ImageLoader.load(570556838);
					break;
				case 2:
					titleImage = ImageLoader.load(570556839);
					break;
				case 4:
					titleImage = ImageLoader.load(570556840);
					break;
				case 5:
				case 6:
					titleImage = ImageLoader.load(570556841);
					break;
				}
			} catch (final Exception ex) {
				System.out.println("Missing image IMG_TITLE "
						+ GameConfig.variant);
			}
		if (titleImage != null)
			titleImage.draw(g, GameConfig.screenWidth / 2, 0, 17);
	}

	public static void drawTitleScreen(final Graphics g) {
		Background.draw(g, 3115256);
		// titleScreenImage must have been set by loadTitleScreenImage and not cleared since by
		// releaseImages, or this dereferences null. 3 equals HCENTER | VCENTER.
		titleScreenImage.draw(g, GameConfig.screenWidth / 2,
				GameConfig.screenHeight / 2, 3);
	}

	public static void setPendingSound(final int id) {
		if (id != 0) {
			SoundPlayer.stopCurrent();
			pendingSound = id;
			// queuedSound keeps the id after playPendingSound clears pendingSound, so
			// applyPendingSound can re-arm it.
			queuedSound = id;
		}
	}

	public static void applyPendingSound() {
		// && binds tighter than ||, so menu state 105 re-arms any queued sound, while state 1
		// re-arms only that one id.
		if (queuedSound == 721748469 && Menu.state == 1
				|| Menu.state == 105)
			pendingSound = queuedSound;
	}

	public static void playPendingSound() {
		if (pendingSound != 0) {
			// Every second call closes all cached players first, so the cache restarts with just
			// this sound.
			if (soundToggle) {
				SoundPlayer.releaseAll();
				soundToggle = false;
			} else
				soundToggle = true;
			SoundPlayer.preload(pendingSound);
			SoundPlayer.play(pendingSound, 1);
			pendingSound = 0;
		}
	}

	public static void clearPendingSound() {
		pendingSound = 0;
		SoundPlayer.stopCurrent();
	}

	public static void drawFrame(final Graphics g, final int x, final int y,
			final int w, final int h, final boolean focused, int color,
			final int fillColor) {
		int i = 0;
		// a color of -1 draws only the innermost black line
		if (color == -1)
			i = 6;
		for (; i < 7; i += 1) {
			switch (i) {
			case 0:
			case 1:
				g.setColor(focused ? borderColors[color % 3] : 2842839);
				break;
			case 2:
			case 3:
				g.setColor(focused ? borderColors[(color + 1) % 3] : 15640020);
				break;
			case 4:
			case 5:
				g.setColor(focused ? borderColors[(color + 2) % 3] : 2842839);
				break;
			case 6:
				g.setColor(0);
				break;
			}
			// Each pass insets one pixel per side. For w=20, widths run from 19 at i=0 down to 7
			// at i=6, since a drawRect width of w-1 covers w pixels.
			g.drawRect(x + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1));
		}
		if (fillColor != -1) {
			g.setColor(fillColor);
			// The fill sits inside the seven frame lines, so a 20-pixel box gets a 6-pixel fill.
			g.fillRect(x + 7, y + 7, w - 14, h - 14);
		}
	}

}
