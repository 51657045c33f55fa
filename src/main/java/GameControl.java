import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static controller for the canvas, the update/paint loop, the settings and
 * the demo limits.
 */
public final class GameControl {

	// Core objects
	private static GameCanvas gameCanvas;
	// Names of the states
	private static final String[] stateNames = { "NONE", "MENU", "GAME", "EXIT" };

	// Instances of objects
	public static int currentState = 0;
	private static int pendingState = 0;
	private static int pauseCountdown;
	private static boolean repaintNeeded = true;
	public static ultbbreak midlet;
	public static int idleThreshold = 0;
	public static boolean paused;
	private static boolean unusedFlag = false;
	public static Display display;
	public static Displayable nextDisplayable;
	public static int canvasHeight;
	public static int canvasWidth;
	private static Image backBuffer = null;
	private static long lastRepaintTime;
	private static long lastPaintTime;
	private static Thread gameThread;
	private static Thread runningThread;

	// Demo version stuff
	public static boolean demoMode = false;
	public static int inputState = 0;
	public static char[] charBufferA;
	public static char[] charBufferB;
	public static char[] charBufferC;
	public static char[] charBufferD;
	public static char[] charBufferE;
	public static int demoTimeLimit = 0;
	public static int pendingCounter = 0;
	public static int demoGameLimit;
	public static int spareCounter = 0;
	public static String upsellUrl = "";
	public static String demoUrl = "";
	private static String upsellEnabled = "";
	public static char[] wapMenuChars;
	public static int wapType;
	public static int selectedIndex = 0;
	public static int initialValue = 1;
	private static int upsellWapType = 2;
	public static boolean cheatsEnabled = true;
	public static boolean hintsEnabled = true;
	private static boolean firstFrame = true;
	public static boolean noSettings = false;
	private static boolean useDoubleBuffer = false;
	public static String version;
	public static int pendingFlags;
	public static int inputFlags;
	private static Command plusCommand;
	private static Command minusCommand;
	public static int leftSlot;
	private static int rightSlot;
	private static int plusPriority;
	private static int minusPriority;
	public static boolean ignoreNotify = false;
	private static int leftKeyCode;
	private static int rightKeyCode;
	public static int backKeyCode;
	private static long frameIntervalMs = 33L;
	private static long pauseIntervalMs = 2000L;
	private static int spinnerIndex = 0;
	private static int spinnerTick = 0;
	private static boolean multiLocale;
	public static int language = 0x0;
	public static int frameCount;
	private static int shortSide = 0;
	private static int longSide;
	public static boolean drawingLoading = false;
	private static boolean loadingComplete = false;
	private static String[] loadingMessages = new String[] {
			"Turn the screen to continue", "Tourner à l'écran pour continuer",
			"Girare lo schermo per continuare",
			"Weiter: Schalten Sie den Bildschirm",
			"Gire la pantalla para continuar",
			"Vire o ecrã para continuar", "Vire a tela para continuar" };
	public static int remainingPlays = 0;
	public static int demoPlayLimit;
	static Hashtable configHashTable;

	/**
	 * Creates the canvas and reads the application properties.
	 */
	public static GameCanvas initialize() {

		// Initialize instance
		gameCanvas = new GameCanvas(); // Canvas instance

		shortSide = gameCanvas.getHeight();
		longSide = gameCanvas.getWidth();
		// if landscape
		if (gameCanvas.getWidth() >= gameCanvas.getHeight()) {
			shortSide = gameCanvas.getHeight();
			longSide = gameCanvas.getWidth();
		} else {
			shortSide = gameCanvas.getWidth();
			longSide = gameCanvas.getHeight();
		}

		paused = true;

		// Get version from JAD
		if ((version = Util.getProperty(midlet,
				"MIDlet-Version")) == null) {
			version = "0.0.0";
		}

		// Reverse softkeys
		GameCanvas
				.setSoftkeysReversed(TextBuffer
						.parseBoolean(Util.getProperty(
								midlet,
								"Glu-Softkey-Reverse")));

		// Ignore pause/resume notifications?
		ignoreNotify = TextBuffer.parseBoolean(Util.getProperty(midlet,
				"Glu-Ignore-Notify"));

		// WAP/demo ready game
		String buffer;
		// Demo mode needs this property to be present and exactly "true", a non-zero wap type and
		// a demo URL. If this property is present, Glu-Wap-Type must parse as an integer, since
		// this parse is outside the try below.
		if ((buffer = Util.getProperty(midlet,
				"Glu-Demo-Enabled")) != null) {
			wapType = Integer
					.parseInt(Util.getProperty(midlet,
							"Glu-Wap-Type"));
			demoUrl = Util.getProperty(midlet, "Glu-Demo-URL");
			if (wapType != 0) {
				if ((demoUrl != null) && (buffer.equals("true"))) {
					demoMode = true;
				} else {
					wapType = 0;
				}
			}
		}

		if (demoMode) {
			// Defaults: 60000 for the time limit, 5 games and 3 plays.
			demoTimeLimit = ((buffer = Util.getProperty(midlet,
					"Glu-Demo-Time-Limit")) == null) ? 60000 : Integer
					.parseInt(buffer);
			demoGameLimit = ((buffer = Util.getProperty(midlet,
					"Glu-Demo-Game-Limit")) == null) ? 5 : Integer
					.parseInt(buffer);
			demoPlayLimit = ((buffer = Util.getProperty(midlet,
					"Glu-Demo-Play-Limit")) == null) ? 3 : Integer
					.parseInt(buffer);
		}

		// The value is only validated, not stored
		if ((buffer = Util.getProperty(midlet,
				"Glu-Canvas-Variance")) != null) {
			Integer.parseInt(buffer);
		}

		// The wap type is read again here. Any failure, such as a missing or non-numeric value or
		// a missing upsell-enabled property, resets it to 0 and the upsell URL to null.
		try {
			if ((wapType = Integer.parseInt(Util.getProperty(midlet,
					"Glu-Wap-Type"))) == 0) {
				wapMenuChars = null;
			} else {
				if (wapType == upsellWapType) {
					upsellUrl = Util.getProperty(midlet,
							"Glu-Upsell-URL");
					upsellEnabled = Util.getProperty(midlet,
							"Glu-Upsell-Enabled");
				}
				// Only the upsell wap type with a URL and an enabled value of "true" keeps a
				// non-zero wap type; for other types upsellEnabled is still "", so the type drops
				// to 0.
				if ((upsellUrl == null) || (!upsellEnabled.equals("true"))) {
					wapType = 0;
				}
			}
		} catch (Exception e) {
			wapMenuChars = null;
			wapType = 0;
			upsellUrl = null;
		}
		// Wap menu text
		buffer = Util.getProperty(midlet,
				"Glu-Wap-Menu");
		// This overrides any wapMenuChars value set above. An empty property counts as absent.
		if ((buffer != null) && (buffer.length() > 0)) {
			wapMenuChars = buffer.toCharArray();
		} else {
			wapMenuChars = null;
		}

		noSettings = TextBuffer.parseBoolean(Util.getProperty(midlet,
				"Glu-No-Settings"));

		useDoubleBuffer = TextBuffer.parseBoolean(Util.getProperty(midlet,
				"Glu-Use-Double-Buffer"));
		useDoubleBuffer = false;

		cheatsEnabled = TextBuffer.parseBoolean(Util.getProperty(midlet,
				"Glu-Cheats-Enable"));

		buffer = Util.getProperty(midlet, "Glu-Left-Key-Code");
		// Default codes are -6 and -7 for the softkeys and -11 for back.
		leftKeyCode = buffer == null ? -6 : Integer.parseInt(buffer);
		buffer = Util.getProperty(midlet, "Glu-Right-Key-Code");
		rightKeyCode = buffer == null ? -7 : Integer.parseInt(buffer);
		buffer = Util.getProperty(midlet, "Glu-Back-Key-Code");
		backKeyCode = buffer == null ? -11 : Integer.parseInt(buffer);

		if ((buffer = Util.getProperty(midlet,
				"Glu-Idle-Threshold")) != null) {
			idleThreshold = Integer.parseInt(buffer);
		}

		Util.getProperty(midlet,
				"Glu-Sound-Type");

		// Get the locale code (en, fr, de, it, ja, etc.)
		buffer = Util.getProperty(midlet, "Glu-Locale");
		if (buffer == null) {
			buffer = "en";
		}
		if (buffer.equals("multi")) {
			multiLocale = true;
		}
		language = 0;

		// Softkey priorities depend on whether the softkeys are reversed
		if (GameCanvas.softkeysReversed) {
			plusPriority = 2;
			minusPriority = 1;
		} else {
			plusPriority = 1;
			minusPriority = 2;
		}
		plusCommand = new Command("+", Command.SCREEN, plusPriority);
		minusCommand = new Command("-", Command.SCREEN, minusPriority);

		Storage.init(3);

		setCanvasSize(gameCanvas.getWidth(), gameCanvas.getHeight());

		return gameCanvas;
	}

	/** 
	 * Set the pending state value
	 * @param newState is the pending state.
	 */
	public static void setPendingState(int newState) {

		pendingState = newState;
	}

	/** 
	 * Set the canvas width and height. The width and height are stored for
	 * later use by other classes. A back buffer of the new size is created
	 * when double buffering is on and the size changed.
	 * 
	 * @param width is the new width in pixels.
	 * @param height is the new height in pixels.
	 */
	public static void setCanvasSize(int width, int height) {

		// A new back buffer is only made when double buffering is on and the size actually
		// changed.
		if (useDoubleBuffer && ((height != canvasHeight) || (width != canvasWidth))) {
			backBuffer = Image.createImage(width, height);
		}
		canvasWidth = width;

		canvasHeight = height;
		System.out.println("w = " + width);
		System.out.println("h = " + height);
	}

	/** 
	 * Reset to default values.
	 */
	public static void resetSettings() {

		SoundPlayer.vibrationOn = true;
		SaveData.reset();
	}

	/** 
	 * Load game settings from RMS. If settings are unavailable, the defaults
	 * are used.
	 */
	public static void loadSettings() {

		boolean settingsLoaded = false;

		if (Storage.exists(0)) {
			try {
				/** Read in the settings array from RMS */
				byte buffer[] = Storage.read(0, 1);

				/** Open up the RMS for reading the record. */
				ByteArrayInputStream storeStream = new ByteArrayInputStream(buffer);
				DataInputStream dataStream = new DataInputStream(storeStream);

				/**
				 * Read through the values stored. This MUST be done in the same
				 * order as they were saved otherwise the values will be assigned
				 * incorrectly and cause incorrect behaviour.
				 */
				if (dataStream.readByte() == 17) {
					SoundPlayer.vibrationOn = dataStream.readBoolean();
					System.out.println("Language: "+language);
					System.out.println("Sound: "+SoundPlayer.soundEnabled);
					System.out.println("Vibration: "+SoundPlayer.vibrationOn);

					SaveData.load(dataStream);
					settingsLoaded = true;
				}
				storeStream.close();
				dataStream.close();
			} catch (IOException e) {
				// Drop the broken record; the defaults below are used
				Storage.delete(0);
			}
		}
		if (!settingsLoaded) {
			SoundPlayer.vibrationOn = true;
			SaveData.reset();
		}

	}

	/** 
	 * Save the current game settings to RMS.
	 */
	public static void saveSettings() {

		// Try to save the settings
		try {
			/**
			 * Open up the RMS record stream for writing a new record. The
			 * record has a fixed size.
			 */
			ByteArrayOutputStream storeStream;
			DataOutputStream dataStream;

			storeStream = new ByteArrayOutputStream(256);
			dataStream = new DataOutputStream(storeStream);

			/**
			 * Write each value to the stream. The order in which you write
			 * must be the same in which you read.
			 */
			dataStream.writeByte(17);
			dataStream.writeBoolean(SoundPlayer.vibrationOn);
			SaveData.save(dataStream);

			/**
			 * Then, determine the amount of empty space left in the array and
			 * fill it with 0's. Then write the array to the RMS. Then we close
			 * the stream resources.
			 */
			int empty = 256 - storeStream.size();
			while (empty-- > 0)
				storeStream.write(0);

			Storage.write(0, 1, storeStream.toByteArray());

			storeStream.close();
			dataStream.close();
		} catch (IOException e) {
			throw new RuntimeException();
		}
	}

	/** 
	 * Runs the repaint loop on the calling thread until another game thread
	 * takes over.
	 */
	public static void runLoop() {

		// Only one thread runs the loop. A new thread polls every 20 ms until the previous one has
		// cleared runningThread, and gives up if gameThread no longer names it.
		Thread curThread = Thread.currentThread();
		// Wait awhile
		while (runningThread != null) {
			Util.sleep(20L);
			if (gameThread != curThread) {
				return;
			}
		}
		runningThread = curThread;

		// Run continually
		for (; gameThread == runningThread;) {

			try {
				// Figure out time since last tick
				long curTime = System.currentTimeMillis();
				long deltaTime = curTime - lastRepaintTime;
				// A gap of 2000 ms or more since the last repaint, as after the device suspended
				// the loop, restarts the game thread. pauseGame clears gameThread, so this loop
				// ends. resumeGame starts a new thread, which waits in the loop above until
				// runningThread is null.
				if (deltaTime >= pauseIntervalMs) {
					pauseGame();
					resumeGame();
				}
				if (deltaTime >= frameIntervalMs) {
					lastRepaintTime = curTime;
					if (nextDisplayable != null) {
						display.setCurrent(nextDisplayable);
						nextDisplayable = null;
					}
					repaintNeeded = true;
					gameCanvas.repaint();
					gameCanvas.serviceRepaints();
				}

				// Wait until next paint/update
				long waitTime = Math.max(frameIntervalMs - deltaTime, 25L);
				if (waitTime > 0L) {
					Util.sleep(waitTime);
				}
			} catch (Exception e) {
				// Any exception ends the loop by clearing gameThread; runningThread is then
				// cleared below.
				gameThread = null;
			}
		}
		runningThread = null;
	}

	/** 
	 * Return whether or not this game is active.
	 * 
	 * @return always true.
	 */
	public static synchronized boolean isActive() {

		return true;
	}

	/** 
	 * Method handles any urls.
	 * 
	 * @param url is the url to open.
	 */
	public static void openUrl(String url) {

		SoundPlayer.stopCurrent();
		// Take user to url via platform request
		GameCanvas.openUrl(midlet, url);
	}

	/** 
	 * Maps the left and right softkey codes to the matching commands.
	 * 
	 * @param key is the key that has been pressed.
	 * @return true if the key was handled.
	 */
	protected static boolean handleKeyPress(int key) {

		Command command = null;
		// Both signs of a configured key code are accepted.
		if (key == leftKeyCode || key == -leftKeyCode) {
			command = GameCanvas.softkeysReversed ? minusCommand : plusCommand;
		} else if (key == rightKeyCode || key == -rightKeyCode) {
			command = GameCanvas.softkeysReversed ? plusCommand : minusCommand;
		} else if (key == 0) {
			SoundPlayer.setSoundEnabled(true);
			return true;
		} else if (key == 0) {
			SoundPlayer.setSoundEnabled(false);
			return true;
		} else {
			return false;
		}
		handleCommand(command);
		return true;

	}

	/** 
	 * Updates the current state and draws the screen. While the screen is
	 * turned the wrong way, a prompt to turn it is drawn instead.
	 * 
	 * @param screenGraphics is the graphics context used to draw the image.
	 */
	public static void paintFrame(Graphics screenGraphics) {

		// Only paints requested by runLoop do work; other repaints return until runLoop sets the
		// flag again.
		if (!repaintNeeded) {
			return;
		}
		if (Menu.state == 110) {
			loadingComplete = true;
		}
		// shortSide and longSide record the sides at start-up; the game is drawn in portrait. Once
		// Menu.state has been 110, a canvas that is not upright with those sides gets the turn
		// prompt, and no update runs for that paint.
		if ((shortSide == gameCanvas.getWidth() && longSide == gameCanvas.getHeight()) || !loadingComplete) {
			drawingLoading = false;
		} else {
			drawingLoading = true;

			// clear background
			screenGraphics.setColor(3115256);
			screenGraphics.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());

			// draw messages
			int lineOffset = gameCanvas.getHeight() / 8;
			int lineHeight = lineOffset;
			if (Resources.font != null) {
				TextRenderer.draw(screenGraphics, Resources.font, loadingMessages[0], gameCanvas.getWidth() / 2, lineOffset,
						Graphics.HCENTER | Graphics.VCENTER);
				lineOffset += lineHeight;
				TextRenderer.draw(screenGraphics, Resources.font, loadingMessages[1], gameCanvas.getWidth() / 2, lineOffset,
						Graphics.HCENTER | Graphics.VCENTER);
				lineOffset += lineHeight;
				TextRenderer.draw(screenGraphics, Resources.font, loadingMessages[2], gameCanvas.getWidth() / 2, lineOffset,
						Graphics.HCENTER | Graphics.VCENTER);
				lineOffset += lineHeight;
				TextRenderer.draw(screenGraphics, Resources.font, loadingMessages[3], gameCanvas.getWidth() / 2, lineOffset,
						Graphics.HCENTER | Graphics.VCENTER);
				lineOffset += lineHeight;
				TextRenderer.draw(screenGraphics, Resources.font, loadingMessages[4], gameCanvas.getWidth() / 2, lineOffset,
						Graphics.HCENTER | Graphics.VCENTER);
				lineOffset += lineHeight;
				TextRenderer.draw(screenGraphics, Resources.font, loadingMessages[5], gameCanvas.getWidth() / 2, lineOffset,
						Graphics.HCENTER | Graphics.VCENTER);
				lineOffset += lineHeight;
				TextRenderer.draw(screenGraphics, Resources.font, loadingMessages[6], gameCanvas.getWidth() / 2, lineOffset,
						Graphics.HCENTER | Graphics.VCENTER);
			}

			return;
		}

		try {
			// Figure out time since we last called paint
			long nowTime = System.currentTimeMillis();
			// Time since the last paint is at least 1 ms, so updates never get a zero or negative
			// delta.
			int deltaTime = (int) (nowTime - lastPaintTime);
			if (deltaTime < 1) {
				// Make sure at least something's updated
				deltaTime = 1;
			}
			lastPaintTime = nowTime;

			frameUpdate: {
				if (firstFrame) {
					// Skip updating on the first frame
					firstFrame = false;
				} else {
					// Track idle time; if that paused the game, resume it and skip this update
					if (idleThreshold > 0) {
						boolean beforePause = paused;
						GameCanvas.updateIdleTime(deltaTime);
						if (!beforePause && paused) {
							resumeGame();
							break frameUpdate;
						}
					}

					if (paused || drawingLoading) {
						Util.sleep(50L);
					} else {
						// After a pause during play, input and state updates wait until this 500
						// ms countdown is used up.
						if (pauseCountdown > 0) {
							pauseCountdown -= deltaTime;
						} else {
							// Check for new/canceled controller input
							Resources.updateInput();
							// Switch/change to pending state if needed
							if (pendingState != 0) {
								currentState = pendingState;
								pendingState = 0;
								switch (currentState) {
								case 1:
									if (!Menu.isReady()) {
										Resources.prepareMenu();
										Resources.prepareMenuData();
									}
									Menu.reset();
									Menu.resetAnimation();
									break;
								case 2:
									// Load until done
									while (!Resources.loadNext()) {
									}
									GameEngine.fullRedraw = true;
									if (idleThreshold > 0) {
										lastPaintTime = System.currentTimeMillis();
									}
									break;
								case 3:
									// Clearing gameThread ends runLoop. The early return leaves
									// repaintNeeded set and skips the frame counter.
									gameThread = null;
									configHashTable = new Hashtable();
									configHashTable.put("showAt", "both");
									configHashTable.put("appId_end", "YOUR_APP_ID");
									configHashTable.put("categoryId", "23");
									configHashTable.put("viewMandatory_end", "true");
									VservManager vservmanager = new VservManager(midlet, configHashTable);
									vservmanager.showAtEnd();
									return;
								}
								System.gc();
								// Reset any input flags
								inputFlags = 0;
								pendingFlags = 0;
							}

							// Don't update current state if the overlay is blocking
							if ((Overlay.visible && Overlay.blocking)) {
								Overlay.update(deltaTime);
							} else {
								// Update current state
								switch (currentState) {
								case 0:
									// State 0 runs once: it loads resources, chooses the first
									// menu screen and queues the menu state.
									Resources.init();
									if (!multiLocale) {
										Menu.setState(0x6a);
									} else {
										Localization.init();
										Menu.setState(110);
									}
									pendingState = 1;
									break;
								case 1:
									Menu.update(deltaTime);
									break;
								case 2:
									GameEngine.update(deltaTime);
									break;
								}
							}
							// Reset any pending flags
							pendingFlags = 0;
						}
					} // End of else !paused
					frameCount++;
				}
			}

			// While paused nothing is drawn and repaintNeeded stays set, so the next loop tick
			// tries again.
			if (paused) {
				return;
			}

			// Redraw screen - draw to offscreen buffer to avoid flickering on
			// some devices
			Graphics gfx = backBuffer != null ? backBuffer.getGraphics() : screenGraphics;

			// The loading screen replaces normal drawing while a state switch other than exit is
			// queued, or while the menu or game is in its loading step.
			if (((pendingState != 0 && pendingState != 3)
					|| (Menu.mode == 1 && Menu.state == 103)
					|| ((currentState == 2) && (GameEngine.state == 0)))
					&& currentState != 0 && Menu.mode != 3 && !Menu.busy) {

				setSoftKeys(0);

				Ui.fillScreen(gfx, 0x2F88F8);
				int centerY = (canvasHeight - TextRenderer.fontHeight()) / 2;
				TextRenderer.draw(gfx, Resources.font, Localization.getString(1644102022),
						canvasWidth / 2, centerY
								- TextRenderer.fontHeight() - 2, Graphics.HCENTER | Graphics.TOP);
				// Five 5-pixel squares at a 15-pixel pitch span 4 * 15 + 5 = 65 pixels, so this
				// centres the row. For example, a width of 240 gives 87.
				int startX = (canvasWidth - 25 - 40) >> 1;
				for (int i = 0; i < 5; i++) {
					if (spinnerIndex == i) {
						// Only the current square cycles through Resources.colors; the highlight
						// moves one square per frame.
						gfx.setColor(Resources.colors[(spinnerTick++) % Resources.colors.length]);
					} else {
						gfx.setColor(0xFFFFFF);
					}
					gfx.drawRect(startX + (i * 15), centerY + 5, 5, 5);
				}
				spinnerIndex = (spinnerIndex + 1) % 5;
			} else if (paused) {
				Ui.fillScreen(gfx, 0x000000);
				TextRenderer.draw(gfx, Resources.font, Localization.getString(1644102020),
						canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
			} else {
				// Draw the required Screen
				switch (currentState) {
				case 0:
					// Draw black loading screen
					gfx.setColor(0x000000);
					gfx.fillRect(0, 0, canvasWidth, canvasHeight);
					gfx.setColor(0xFFFFFF);
					gfx.drawString("...", canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER
							| Graphics.TOP);
					break;
				case 1:
					Menu.paint(gfx);
					break;
				case 2:
					GameEngine.paint(gfx);
					break;
				}

				// Draw state overlays if needed
				if (Overlay.visible) {
					Overlay.paint(gfx);
				}
			}

			// If using back buffer, blit it to the screen now
			if (backBuffer != null) {
				screenGraphics.drawImage(backBuffer, 0, 0, 0);
			}

			// Update display if paused
			if (paused) {
				Ui.fillScreen(screenGraphics, 0xFFFFFF);
				gfx.setColor(0x0000FF);
				gfx.drawString("Please wait", canvasWidth / 2, canvasHeight, Graphics.BOTTOM
						| Graphics.HCENTER);
			}
			repaintNeeded = false;
		} catch (Exception e) {
			e.printStackTrace();
			Debug.log("Ex in Control.paint() (trace=\"" + Debug.getTrace() + "\"): "
					+ e.toString(), true);
			Debug.log("State " + Menu.state, true);
		}
	}

	/** 
	 * Repaints the canvas immediately.
	 */
	public static void repaintCanvas() {
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
	}

	/** 
	 * This is the method called whenever the system forces a pause on the game.
	 * Stops the game thread if the game was running.
	 */
	protected static void pauseGame() {

		// Clearing gameThread makes runLoop exit; resumeGame starts a new thread.
		Menu.interrupted = true;
		GameEngine.fullRedraw = true;
		if (!paused) {
			paused = true;
			// Show the pause screen for 500ms
			if ((currentState == 2) && !Overlay.visible
					&& (GameEngine.state != 0)) {
				// The 500 ms countdown applies only when pausing during play, with no overlay
				// shown and GameEngine.state not 0.
				pauseCountdown = 500;
				GameEngine.pause();
			}
			Localization.setPaused(true);
			inputFlags = 0;
			gameThread = null;
		}
	}

	/** 
	 * This is the method called whenever the game continues after a pause.
	 * Starts a new game thread if the game was paused.
	 */
	protected static void resumeGame() {

		if (paused) {
			Localization.setPaused(false);
			paused = false;
			GameEngine.fullRedraw = true;
			Resources.onResume();
			// Resetting the repaint time keeps the new loop from seeing the old gap and pausing
			// again at once.
			lastRepaintTime = System.currentTimeMillis();
			gameThread = new Thread(gameCanvas);
			gameThread.start();
		}
	}

	/** 
	 * Add a flag for the next frame update, or multiple flags with a
	 * combination of the flags.
	 * 
	 * @param flag is a player input (enum)/flag.
	 */
	public static void addPendingFlag(int flag) {

		pendingFlags |= flag;
	}

	/** 
	 * Clear out any pending flags.
	 */
	public static void clearPendingFlags() {

		pendingFlags = 0;
	}

	/** 
	 * Remembers player input that occurred since the last frame was ticked.
	 * The softkey flags are ignored here.
	 * 
	 * @param flag is a player input flag.
	 */
	public static void addInputFlag(int flag) {
		// These two are the softkey flags that handleCommand sets as pending flags; they are kept
		// out of inputFlags.
		if (flag != GameCanvas.LEFT_SOFTKEY && flag != GameCanvas.RIGHT_SOFTKEY) {
			inputFlags |= flag;
		}
	}

	/** 
	 * Clear out any pending input flags.
	 */
	public static void clearInputFlags() {

		inputFlags = 0;
	}

	/** 
	 * Interprets the command that a user has selected and turns it into a
	 * pending softkey flag.
	 * 
	 * @param command is the command selected.
	 */
	public static void handleCommand(javax.microedition.lcdui.Command command) {

		if (command != null && command.getLabel().trim().length() != 0 || Menu.state == 108
				|| Menu.state == 45 || Menu.state == 44) {
			// The plus priority yields the left softkey flag and the minus priority the right one.
			int priority = command.getPriority();
			if (priority == plusPriority)
				addPendingFlag(GameCanvas.LEFT_SOFTKEY);
			else if (priority == minusPriority) {
				addPendingFlag(GameCanvas.RIGHT_SOFTKEY);
			}
		}
	}

	/** 
	 * Draws the softkey images selected by setSoftKeys at the bottom corners
	 * of the screen.
	 * @param graphics is the graphics context.
	 * @param strip is the image holding the softkey frames.
	 * @param y is the vertical offset.
	 */
	public static void drawSoftKeys(javax.microedition.lcdui.Graphics graphics, OrientedImage strip, int y) {

		int softkeyH = Resources.softkeyImage.height;
		// The softkey strip holds three frames of equal width side by side; the slot number
		// selects the frame.
		int softkeyW = Resources.softkeyImage.width / 3;

		int rightKeyX = (canvasWidth - 1) - softkeyW;

		if (leftSlot != -1) {
			// Reversed softkeys swap the corners each image is drawn in.
			strip.drawRegion(graphics, leftSlot * softkeyW, 0, softkeyW, softkeyH, GameCanvas.softkeysReversed ? rightKeyX : 1,
					(canvasHeight - 1) - 1 + y, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (rightSlot != -1) {
			strip.drawRegion(graphics, rightSlot * softkeyW, 0, softkeyW, softkeyH, GameCanvas.softkeysReversed ? 1 : rightKeyX,
					(canvasHeight - 1) - 1 + y, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	/** 
	 * Sets up the soft keys for a screen. Types 8 and 16 blank the commands;
	 * otherwise bit 1 selects the left image and bits 2 and 4 the right one.
	 * @param softKey is the softkey type.
	 */
	public static void setSoftKeys(int softKey) {

		// Types 8 and 16 blank both command labels and leave the current image slots unchanged.
		if (softKey == 8) {
			plusCommand = new Command(" ", Command.SCREEN, plusPriority);
			minusCommand = new Command(" ", Command.SCREEN, minusPriority);
			return;
		}
		if (softKey == 16) {
			plusCommand = new Command(" ", Command.SCREEN, plusPriority);
			minusCommand = new Command(" ", Command.SCREEN, minusPriority);
			return;
		}
		rightSlot = -1;
		leftSlot = -1;
		// Bit 1 shows frame 1 on the left. Bit 2 alone shows frame 0 on the right and bit 4 alone
		// shows frame 2. With both bits 2 and 4 set, no right image is shown.
		switch (softKey & 1) {
		case 1:
			leftSlot = 1;
			break;
		}
		switch (softKey & 6) {
		case 2:
			rightSlot = 0;
			break;
		case 4:
			rightSlot = 2;
			break;
		}
	}

	// //////////////////////// WAP AND DEMO VERSION CODE /////////////////////
	// //////////////////////////////////////////////////////////////////////

	public static boolean canPlayDemo() {

		// A play limit of 0 or less means unlimited plays.
		if (demoPlayLimit <= 0) {
			return true;
		}

		if (Storage.exists(1)) {
			byte buffer[] = Storage.read(1, 1);
			// The count is stored as one signed byte, so values above 127 read back negative.
			remainingPlays = buffer[0];
		} else {
			remainingPlays = demoPlayLimit;
		}

		if (remainingPlays > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * remainingPlays must have been loaded by canPlayDemo first; otherwise this stores the
	 * decrement of whatever value it held.
	 */
	public static void consumePlay() {

		if (demoPlayLimit <= 0) {
			return;
		}

		remainingPlays--;
		Storage.write(1, 1, new byte[] { (byte) remainingPlays });
	}

}
