import javax.microedition.lcdui.Graphics;

/**
 * The menu screens: one list screen whose title, question and items (text
 * ids) come from a small table per state, driven by GameControl's key flags
 * and by TouchCanvas through the rects published in Engine. States: 0 none
 * (a game runs), 1 main menu, 2 difficulty, 3 in-game menu, 13 options,
 * 44 demo over, 45 no demo plays left, 103 press any key, 106 the first
 * screen, 108 enable sound?, 110 language.
 */
public final class Menu {
	public static int state;
	/** 1 with state 103 would have GameControl draw its loading screen; no menu step loads, so it stays 0. */
	public static int mode;
	/** Would keep GameControl's loading screen away while the menu draws a loading step; none does. */
	public static boolean busy;
	/** Set by GameControl.pauseGame; the next paint, which draws everything, clears it. */
	public static boolean interrupted;
	/** Cheat: every level and world is available (SaveData); toggled on the options screen. */
	public static boolean cheatToggle;
	public static int selectedIndex;
	public static int firstVisibleIndex;
	public static int itemCount;
	/** Set by Resources.prepareMenuData once the menu's data are loaded. */
	public static boolean ready;

	// Item and text ids
	private static final int CONTINUE = 1644101900, NEW_CAMPAIGN = 1644101901, OPTIONS = 1644101902,
			EXIT = 1644101903, SOUND = 1644101904, WIDER = 1644101907, AIM_LINE = 1644101910,
			RESUME = 1644101911, MAIN_MENU = 1644101912, BACK = 1644101913, EASY = 1644101914,
			CLASSIC = 1644101917, DESCENT = 1644101920, YES = 1644101922, NO = 1644101929,
			GAME_TITLE = 1644101935, FULL_GAME = 1644101937;

	private static int[] items = new int[10];
	private static int titleId;
	private static int textId;
	/** The arcade mode whose difficulty is being chosen. */
	private static int arcadeMode;
	/** Set while the exit question is shown. */
	private static boolean exitAsked;
	/** Time since the screen came in (ms), for its slide-in. */
	private static int anim;

	static {
		Engine.menuItemRects = new int[10][4];
	}

	public static boolean isReady() {
		return ready;
	}

	/**
	 * Chooses the screen when GameControl hands the screen to the menu: after
	 * a game ended the main menu (or the demo-over screen when a demo limit
	 * was reached), during play the in-game menu; else the current one.
	 */
	public static void reset() {
		if (state == 0) {
			state = GameEngine.state >= 16 ? 1 : 3;
		}
		setState(state);
	}

	public static void resetAnimation() {
		anim = 0;
	}

	public static void setState(int newState) {
		state = newState;
		selectedIndex = firstVisibleIndex = 0;
		applyState();
		resetAnimation();
	}

	/**
	 * Builds the current screen's title, question and items from its table;
	 * a table is {title, question or 0, items...}.
	 */
	public static void applyState() {
		int[] table;
		switch (state) {
		case 1:
			table = new int[] { GAME_TITLE, 0, CONTINUE, NEW_CAMPAIGN, CLASSIC, 1644101918, 1644101919, DESCENT,
					OPTIONS, FULL_GAME, EXIT };
			break;
		case 2:
			table = new int[] { 1644101933, 0, EASY, 1644101915, 1644101916, BACK };
			break;
		case 3:
			table = new int[] { 1644102020, 0, RESUME, MAIN_MENU };
			break;
		case 13:
			table = new int[] { OPTIONS, 0, SOUND, WIDER, 1644101908, 1644101909, AIM_LINE, BACK };
			break;
		case 44:
			table = new int[] { 1644101936, FULL_GAME, YES, NO };
			break;
		case 45:
			table = new int[] { GAME_TITLE, 1644101934, YES, NO };
			break;
		case 103:
			table = new int[] { GAME_TITLE, 1644101931 };
			break;
		case 108:
			table = new int[] { GAME_TITLE, 1644101930, YES, NO };
			break;
		case 110:
			table = new int[] { 1644101932, 0 };
			break;
		default:
			table = new int[] { GAME_TITLE, 0 };
		}
		titleId = table[0];
		textId = table[1];
		itemCount = 0;
		for (int i = 2; i < table.length; i++) {
			int id = table[i];
			if (!(id == CONTINUE && !SaveData.active || id == FULL_GAME && GameControl.wapType == 0))
				items[itemCount++] = id;
		}
		for (int i = 0; state == 110 && i < Localization.languageNames.length; i++)
			items[itemCount++] = Localization.languageNames[i];
		if (selectedIndex >= itemCount)
			selectedIndex = 0;
	}

	/**
	 * Up/down move the selection, fire or the left softkey choose it (the left
	 * softkey answers Yes to a question), the right softkey or back choose the
	 * screen's way back.
	 */
	public static void update(int elapsed) {
		int flags = GameControl.pendingFlags;
		if (anim < 300)
			anim += elapsed;
		if (exitAsked) {
			if (!Overlay.visible) {
				exitAsked = false;
				if (Overlay.selection == 0)
					GameControl.setPendingState(3);
			}
			return;
		}
		switch (state) {
		case 106:
			// The sound question only when no settings are saved yet
			setState(Storage.exists(0) ? 103 : 108);
			return;
		case 103:
			if (flags != 0)
				setState(1);
			return;
		}
		if ((flags & GameCanvas.UP) != 0) {
			selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
		} else if ((flags & GameCanvas.DOWN) != 0) {
			selectedIndex = (selectedIndex + 1) % itemCount;
		} else if ((flags & GameCanvas.FIRE) != 0) {
			select(items[selectedIndex]);
		} else if ((flags & GameCanvas.LEFT_SOFTKEY) != 0) {
			select(items[textId != 0 ? 0 : selectedIndex]);
		} else if ((flags & (GameCanvas.RIGHT_SOFTKEY | GameCanvas.BACK)) != 0 && backItem() != 0) {
			select(backItem());
		}
	}

	/** The item the right softkey chooses: the last one (Back, Exit, No), Resume in play, none for the language. */
	private static int backItem() {
		return state == 3 ? RESUME : state == 110 || itemCount == 0 ? 0 : items[itemCount - 1];
	}

	private static void select(int id) {
		if (state == 110) {
			GameControl.language = selectedIndex;
			setState(106);
			return;
		}
		switch (id) {
		case CONTINUE:
			startGame(-1);
			break;
		case NEW_CAMPAIGN:
			GameEngine.level = 0;
			startGame(4);
			break;
		case OPTIONS:
			setState(13);
			break;
		case FULL_GAME:
			GameControl.openUrl(GameControl.upsellUrl);
			break;
		case EXIT:
			exitAsked = true;
			Overlay.show(null, Resources.readChars(1644101921), 2);
			break;
		case SOUND:
			SoundPlayer.setSoundEnabled(!SoundPlayer.soundEnabled);
			GameControl.saveSettings();
			break;
		case RESUME:
			leave();
			// The 3-2-1 countdown before play goes on
			GameEngine.pause();
			GameControl.setPendingState(2);
			break;
		case MAIN_MENU:
		case BACK:
			setState(1);
			break;
		case YES:
		case NO:
			if (state == 108) {
				SoundPlayer.setSoundEnabled(id == YES);
				GameControl.saveSettings();
				setState(103);
			} else {
				// Demo over (44) or no plays left (45): Yes gets the full game
				if (id == YES)
					GameControl.openUrl(GameControl.demoUrl);
				setState(1);
			}
			break;
		default:
			if (id <= AIM_LINE) {
				GameEngine.options ^= 1 << (id - WIDER);
				GameControl.saveSettings();
			} else if (id >= CLASSIC) {
				arcadeMode = id - CLASSIC;
				setState(2);
			} else {
				GameEngine.difficulty = id - EASY;
				startGame(arcadeMode);
			}
		}
	}

	/**
	 * Starts a game (mode -1 continues the campaign); in demo mode only while
	 * plays are left, each start using one.
	 */
	private static void startGame(int gameMode) {
		if (GameControl.demoMode) {
			if (!GameControl.canPlayDemo()) {
				setState(45);
				return;
			}
			GameControl.consumePlay();
			GameCanvas.demoLevelCount = 0;
			GameCanvas.demoTimeElapsed = 0;
		}
		if (gameMode < 0) {
			GameEngine.continueGame();
		} else {
			GameEngine.newGame(gameMode);
		}
		leave();
		GameControl.setPendingState(2);
	}

	/** Leaves the menu for the game: no screen, no touch rows. */
	private static void leave() {
		state = 0;
		Engine.menuVisible = false;
	}

	/**
	 * Draws the whole screen: title, question, the visible rows (sliding in),
	 * scroll arrows when the list does not fit, the softkey labels; and
	 * publishes the rows' and arrows' rects.
	 */
	public static void paint(Graphics g) {
		interrupted = false;
		int w = GameControl.canvasWidth;
		int h = GameControl.canvasHeight;
		int fh = TextRenderer.fontHeight();
		int rowHeight = fh + 8;
		int slide = Math.max(0, 300 - anim) * w / 300;
		Ui.fillScreen(g, 0x2F88F8);
		if (state == 13 && cheatToggle) {
			g.setColor(0xFFFFFF);
			g.fillRect(2, 2, 6, 6);
		}
		int y = itemCount == 0 ? h / 3 : 12;
		TextRenderer.draw(g, Resources.font, Resources.readChars(titleId), w / 2, y, Graphics.HCENTER | Graphics.TOP);
		y += fh * 2;
		if (textId != 0) {
			char[] question = Resources.readChars(textId);
			TextRenderer.draw(g, Resources.font, question, w / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += (TextRenderer.lines(question) + 1) * fh;
		}
		// Below the cheat corner of TouchCanvas
		y = Math.max(y, 56);
		int rows = Math.min(itemCount, (h - rowHeight - y) / rowHeight);
		boolean scrolling = rows < itemCount;
		if (scrolling) {
			rows = (h - rowHeight - y - 32) / rowHeight;
			Overlay.rect(Engine.scrollButtonRects[0], w / 2 - 20, y, 40, 16);
			g.setColor(0xFFFFFF);
			g.fillTriangle(w / 2, y + 2, w / 2 - 8, y + 12, w / 2 + 8, y + 12);
			y += 16;
		} else {
			Overlay.rect(Engine.scrollButtonRects[0], -2, -2, 0, 0);
			Overlay.rect(Engine.scrollButtonRects[1], -2, -2, 0, 0);
		}
		if (selectedIndex < firstVisibleIndex) {
			firstVisibleIndex = selectedIndex;
		} else if (rows > 0 && selectedIndex >= firstVisibleIndex + rows) {
			firstVisibleIndex = selectedIndex - rows + 1;
		}
		for (int i = 0; i < rows; i++, y += rowHeight) {
			int id = items[firstVisibleIndex + i];
			Overlay.rect(Engine.menuItemRects[i], 16, y, w - 32, rowHeight);
			if (firstVisibleIndex + i == selectedIndex) {
				g.setColor(0x202040);
				g.fillRect(16 + slide, y, w - 32, rowHeight);
			}
			if (id == SOUND || id >= WIDER && id <= AIM_LINE) {
				boolean on = id == SOUND ? SoundPlayer.soundEnabled : (GameEngine.options & 1 << (id - WIDER)) != 0;
				TextRenderer.draw(g, Resources.font, Resources.readChars(id), 24 + slide, y + 4,
						Graphics.LEFT | Graphics.TOP);
				TextRenderer.draw(g, Resources.font, Resources.readChars(on ? 1644101905 : 1644101906), w - 24 + slide,
						y + 4, Graphics.RIGHT | Graphics.TOP);
			} else {
				TextRenderer.draw(g, Resources.font, id == FULL_GAME && GameControl.wapMenuChars != null
						? GameControl.wapMenuChars : Resources.readChars(id), w / 2 + slide, y + 4,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
		Engine.menuItemCount = rows;
		Engine.menuVisible = itemCount > 0;
		if (scrolling) {
			Overlay.rect(Engine.scrollButtonRects[1], w / 2 - 20, y, 40, 16);
			g.setColor(0xFFFFFF);
			g.fillTriangle(w / 2, y + 14, w / 2 - 8, y + 4, w / 2 + 8, y + 4);
		}
		// Softkey labels: Yes on the left for a question, the way back on the right
		boolean reversed = GameCanvas.softkeysReversed;
		y = h - fh - 4;
		if (textId != 0 && itemCount > 0) {
			TextRenderer.draw(g, Resources.font, Resources.readChars(YES), reversed ? w - 4 : 4, y,
					reversed ? Graphics.RIGHT | Graphics.TOP : Graphics.LEFT | Graphics.TOP);
		}
		if (backItem() != 0) {
			TextRenderer.draw(g, Resources.font, Resources.readChars(backItem()), reversed ? 4 : w - 4, y,
					reversed ? Graphics.LEFT | Graphics.TOP : Graphics.RIGHT | Graphics.TOP);
		}
	}
}
