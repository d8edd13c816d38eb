import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

final class ZombieGameCanvas
		extends Canvas
		implements Runnable {

	// Number of zombies cleared so far in the current game
	private static int clearedCount = 0;

	/*
	 * Board arrays, index = row * 10 + col.
	 *
	 *   cellType[i]      - occupant: 0 = empty, 1..6 = zombie colour, 7/8 = bonus
	 *   cellColor[i]     - facing direction frame offset of the zombie
	 *   clearingColor[i] - non-zero while the cell plays its death animation; stores the colour
	 *   tileVariant[i]   - random floor tile variant
	 *   clearTimer[i]    - tick counter driving the death animation
	 *   pendingSpawn[i]  - colour of a zombie about to rise; 0 = nothing pending
	 */
	private static int[] cellType;
	private static int[] cellColor;
	private static int[] clearingColor;
	private static int[] tileVariant;
	private static int[] clearTimer;
	private static int[] pendingSpawn;

	// Path arrows shown on the board
	private static int[] pathX;
	private static int[] pathY;

	private static int[] matchFlag;
	private static int[] spareFlags;
	private static int[] spareMarks;

	public String[] messages = new String[13];   // UI message/label strings

	private static int cursorCol;
	private static int cursorRow;           // keyboard cursor position
	private static int score;
	private static int bonusPending;
	private static int cellsOnBoard;        // special tile weight at level start (mode 0)

	// Path finding map: 0 = walkable, 1 = blocked
	public static int[][] pathGrid = new int[10][10];

	private static int animSpeed = 3;
	private static boolean allowPendingSwap = true;
	private boolean crossVisible = false;
	private boolean pathPending = false;
	private int pathTimer = 0;
	private static int[][] matchTarget = new int[6][2];  // bonus match result pairs
	private static String assetPath = ""; // resource asset directory
	private int musicOptionIndex = -9999;
	private int vibrationOptionIndex = -1;
	public TextLayout textLayout = new TextLayout();
	private Grid menuScreen;
	private Config boardModel = new Config();
	private static PathFinder pathFinder;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int screenState = 5;
	public boolean scoreChanged = true;

	// Confetti on the level complete screen
	private int sparkleCount = 40;
	private int[] sparkleX = new int[sparkleCount];
	private int[] sparkleY = new int[sparkleCount];
	private int[] sparkleSpeed = new int[sparkleCount];
	private int[] sparklePhase = new int[sparkleCount];
	private int[] sparkleType = new int[sparkleCount];

	// Glyph tables handed to the bitmap font
	private static short[] glyphOffsets;
	private static byte[] glyphAdvances;
	private static short[] glyphPositions;
	private static int glyphOffsetTotal;
	private static int glyphAdvanceTotal;

	public BitmapFont fontProvider;
	private SaveManager recordStore;
	private int textWrapWidth;
	private static String instructionText;
	private static Vector textLines;
	private int scrollMax;
	private int scrollViewHeight;
	private int gameMode;               // active game mode: 0=arcade, 1=action, 2=relax
	private int completedLevels;        // moves made in the current game (drives spawn ramp)
	private int pathStartX;
	private int pathStartY;             // grid cell of currently selected zombie
	private int pathActive;             // 1 while a zombie is travelling to its destination
	private boolean pendingCheck = false;
	private int pendingTicks;           // 0..2 timer used for the zombie rising animation

	public boolean musicOn = false;
	private boolean vibrationOn = true;

	private int currentLevel = 1;           // current level number (1–30)

	// Per-mode score records
	public int arcadeTotal;
	public int actionTotal;
	public int relaxTotal;

	public int margin = 10;             // UI layout margin in pixels

	// Per-level best score arrays (length = number of levels)
	public int[] arcadeScores;
	public int[] actionScores;
	public int[] relaxScores;

	private int transitionTimer = 0;            // tick counter for screen transitions
	private int transitionDelay = 50;
	private int boardLeft = 0;                  // left pixel offset of the game board
	private int boardTop = 0;                   // top  pixel offset of the game board
	private static int spawnRange = 6;          // number of zombie colours on the level + 1

	private Image menuBackground;
	private Image logoImage;   // first intro logo
	private Image pauseImage;  // second intro logo
	private Image splashImage;  // title splash screen image

	private Image progressImage;
	private Sprite progressSprite; // score-progress bar

	private Image fontImage;
	private Image frameImage;
	private Sprite frameSprite;
	private Image multiplierImage;
	private Sprite multiplierSprite;
	private Image dirtImage;
	private Sprite dirtSprite;
	private Image shadowImage;
	private Sprite shadowSprite;
	private Image environmentImage; // game background
	private Image backImage;

	private Image yesNoImage;
	private Sprite yesNoSprite;  // Yes/No softkey sprite

	private Image menuButtonImage;
	public Sprite menuButtonSprite;

	private String[] mainMenuItems;
	private int mainMenuIndex = 0;
	private String[] pauseMenuItems;
	private int pauseMenuIndex = 0;
	private String[] modeMenuItems;
	private int modeMenuIndex = 0;
	private String[] optionMenuItems;
	private int optionMenuIndex = 0;
	private static int cellSize;

	private static Image zombieImage;
	private static Image zombieDeadImage;
	private static Image landImage;
	private static Image selectorImage;
	private static Image zombieBornImage;
	private static Image arrowImage;
	private static Image bonusImage;
	private static Image menuImage;
	private static Image crossImage;
	private static Image tilesImage;
	private static Sprite zombieSprite;
	private static Sprite zombieDeadSprite;
	private static Sprite landSprite;
	private static Sprite selectorSprite;
	private static Sprite zombieBornSprite;
	private static Sprite arrowSprite;
	private static Sprite bonusSprite;

	private Image grassImage;
	private Image winImage;
	private Image loseImage;
	private Image confettiImage;
	private Sprite confettiSprite;

	// Vertical sprite offsets depending on the screen size
	private int zombieOffsetY = 0;
	private int bornOffsetY = 0;
	private int comboFrame = 6;
	private int progressBarHeight = 0;
	private int shadowOffsetY;

	private static int scrollStep = 2;    // friction deceleration step per tick
	private int scrollOffset = 0;
	private static boolean touchActive = true;
	private static int dragStartY = 0;
	private static int scrollVelocity = 0;

	// Zombie travelling along the path
	private static int animX = -9999;
	private static int animY = -9999;
	private static int selectedCellX = -9999;
	private static int selectedCellY = -9999;
	private static int selectedCellType = -9999;
	private static int pendingX = -9999;
	private static int pendingY = -9999;
	private static int[] arrowFrames = new int[100];

	private int selectedColumn = 0;
	private int selectedRow = 0;
	private String winText;
	private int textTop;
	private int textLeft;
	private int textWidth;
	private int textHeight;
	private int endTimer = 0;
	private static int animStep = 1;
	private static int animDirection = 1;
	private static int animFrameOffset = 1;
	private static int animProgress;
	private int comboCount = 0;
	private int comboTimer = 0;
	private int comboStartDelay = 160;
	private int comboBaseDelay = 300;
	private int menuScrollY;
	private int menuHoldTimer;
	private Thread gameThread;
	public static long lastFrameTime;
	private boolean upPressed;
	private boolean downPressed;
	private static Random random = new Random();
	private int selectorFrame = 0;
	private int selectorFrameCount = 4;
	private int tickCounter = 0;
	private int scoreDecayTimer = 0;
	private int blinkDivisor = 4;           // death animation speed
	private static int lastGameAction = 9999;
	private static int keyState = 0;
	private static int lastKeyCode = 0;  // last raw key code seen by canvas

	public ZombieGameCanvas() {
		super.setFullScreenMode(true);
		gameThread = new Thread(this);
		gameThread.start();
		System.gc();

		ScreenSize.width     = getWidth();
		ScreenSize.height    = getHeight();
		if (ScreenSize.width == 176 || (ScreenSize.width == 320 && ScreenSize.height <= 240)) {
			zombieOffsetY = -12;
			bornOffsetY = -12;
			shadowOffsetY = -2;
			CharTables.accentCodes = CharTables.upperCodes;
			CharTables.accentWidths = CharTables.upperWidths;
			System.out.println("set 176");
		}
		else if (ScreenSize.width == 128) {
			zombieOffsetY = -9;
			bornOffsetY = -8;
			shadowOffsetY = -1;
			CharTables.accentCodes = CharTables.upperCodes;
			CharTables.accentWidths = CharTables.upperWidths;
		}
		else if (ScreenSize.width == 240) {
			zombieOffsetY = -15;
			bornOffsetY = -12;
			shadowOffsetY = -2;
		}
		else if (ScreenSize.width == 480 && ScreenSize.height == 696) {
			zombieOffsetY = -40;
			bornOffsetY = -30;
			shadowOffsetY = -12;
			CharTables.accentCodes = CharTables.symbolCodes;
			CharTables.accentWidths = CharTables.symbolWidths;
		}
		else if (ScreenSize.width == 480 && ScreenSize.height == 800) {
			zombieOffsetY = -40;
			bornOffsetY = -30;
			shadowOffsetY = -12;
			CharTables.accentCodes = CharTables.symbolCodes;
			CharTables.accentWidths = CharTables.symbolWidths;
		}
		else if (ScreenSize.width == 360) {
			zombieOffsetY = -28;
			bornOffsetY = -20;
			shadowOffsetY = -7;
			CharTables.accentCodes = CharTables.symbolCodes;
			CharTables.accentWidths = CharTables.symbolWidths;
		}

		pathFinder = new PathFinder();

		try {
			System.out.println("1");
			splashImage = Image.createImage(assetPath + "/splash.png");
			System.out.println("2");
			logoImage = Image.createImage(assetPath + "/l.png");
			System.out.println("3");
			pauseImage = Image.createImage(assetPath + "/p.png");
			System.out.println("4");
			fontImage = Image.createImage(assetPath + "/sahara_font.png");
			System.out.println("5");
			backImage = Image.createImage(assetPath + "/back.png");
			yesNoImage = Image.createImage(assetPath + "/yes_no.png");
			yesNoSprite = new Sprite(yesNoImage, yesNoImage.getWidth() >> 1, yesNoImage.getHeight());
			yesNoImage = null;
			System.gc();

			menuButtonImage = Image.createImage(assetPath + "/menu_button.png");
			menuButtonSprite = new Sprite(menuButtonImage, menuButtonImage.getWidth() >> 1, menuButtonImage.getHeight());
			menuButtonImage = null;
			System.gc();

			frameImage = Image.createImage(assetPath + "/tabulka_sprite.png");
			frameSprite = new Sprite(frameImage, frameImage.getWidth() / 3, frameImage.getHeight() / 3);
			frameImage = null;
			System.gc();

			landImage = Image.createImage(assetPath + "/land.png");
			cellSize = landImage.getWidth() / 4;
			landSprite = new Sprite(landImage, landImage.getWidth() / 4, landImage.getHeight());
			landImage = null;

		}
		catch (Exception error) {
			logMessage("Error load imgs :" + error);
		}

		instructionText = StringTable.lookup("INSTRUCTIONS");
		mainMenuItems = new String[] {
				StringTable.lookup("NEW_GAME"),
				StringTable.lookup("OPTIONS"),
				StringTable.lookup("INST"),
				StringTable.lookup("SCORE"),
				StringTable.lookup("QUIT")
		};
		pauseMenuItems = new String[] {
				StringTable.lookup("CONTINUE"),
				StringTable.lookup("MUSIC") + " " + StringTable.lookup("OFF"),
				StringTable.lookup("MAIN_MENU")
		};
		musicOptionIndex = 0;
		modeMenuItems = new String[] {
				StringTable.lookup("MODE_1"),
				StringTable.lookup("MODE_2"),
				StringTable.lookup("MODE_3")
		};
		optionMenuItems = new String[] {StringTable.lookup("MUSIC") + " " + StringTable.lookup("OFF")};

		glyphOffsets = new short[CharTables.accentWidths.length];
		glyphAdvances = new byte[CharTables.accentWidths.length];
		glyphPositions = new short[CharTables.accentWidths.length];

		for (int i = 0; i < CharTables.accentWidths.length; i++) {
			if (i != CharTables.accentWidths.length-1) {
				glyphAdvances[i] = (byte)(CharTables.accentWidths[i]+2);
			}
			else {
				glyphAdvances[i] = CharTables.accentWidths[i];
			}
			glyphOffsets[i] = (short)glyphOffsetTotal;
			glyphPositions[i] = (short)glyphAdvanceTotal;
			glyphOffsetTotal += CharTables.accentWidths[i];
			glyphAdvanceTotal += glyphAdvances[i];
		}

		fontProvider = new BitmapFont(fontImage, CharTables.accentCodes, glyphOffsets, CharTables.accentWidths, 0, false);
		messages[0] = StringTable.lookup("ENTER_NAME");
		messages[1] = StringTable.lookup("ENTER_PASS");
		messages[2] = StringTable.lookup("OK");
		messages[3] = StringTable.lookup("CLEAR");
		messages[4] = StringTable.lookup("SEND");
		messages[5] = StringTable.lookup("PASS_FOR_USER");
		messages[6] = StringTable.lookup("VERIFYING");
		messages[7] = StringTable.lookup("CONNECT_ERR");
		messages[8] = StringTable.lookup("WRONG_PASS");
		messages[9] = StringTable.lookup("SENDING");
		messages[10] = StringTable.lookup("BACK");
		messages[11] = StringTable.lookup("SYNCH");
		messages[12] = StringTable.lookup("SYNCHRO");

		initArrays();

		recordStore = new SaveManager();
		if (SaveManager.canLoadGame2("B")) {
			GameMidlet.gameCanvas = this; // the load writes into the canvas through GameMidlet
			recordStore.loadGame2("B");
		}

	}

	protected final void showNotify() {
		if (screenState != 14 && screenState != 16) {
			GameMidlet.soundPlayer.play(0, -1);
		}
		else {
			GameMidlet.soundPlayer.play(1, -1);
		}
	}

	protected final void hideNotify() {
		GameMidlet.soundPlayer.stopAll();
		if (screenState == 14) {
			keyPressed(-7);
		}
	}

	/**
	 * Sums all played arcade level scores and returns the total.
	 * Also prints each level score to stdout (debug).
	 * Sentinel value -9999 means "not yet played" (excluded from the sum).
	 *
	 * @return total arcade score across all played levels
	 */
	private int sumScores() {
		int total = 0;

		for (int level = 0; level < Config.levelCount; level++) {
			if (arcadeScores[level] > 0) {
				total += arcadeScores[level];
			}
			String line = "score " + level + " : " + arcadeScores[level];
			System.out.println(line);
		}

		return total;
	}

	private void loadGameImages() {
		try {
			grassImage = Image.createImage(assetPath + "/grass.png");
			System.out.println("1");
			zombieImage = Image.createImage(assetPath + "/zombies_sprite.png");
			zombieSprite = new Sprite(zombieImage, zombieImage.getWidth() / 24, zombieImage.getHeight());
			zombieImage = null;
			System.gc();
			System.out.println("1.5");
			zombieDeadImage = Image.createImage(assetPath + "/zombies_dead_sprite.png");
			zombieDeadSprite = new Sprite(zombieDeadImage, zombieDeadImage.getWidth() / 24, zombieDeadImage.getHeight());
			zombieDeadImage = null;
			System.gc();
			System.out.println("3");
			tilesImage = Image.createImage(assetPath + "/kocky_svetlejsie.png");
			new Sprite(tilesImage, tilesImage.getWidth() / 4, tilesImage.getHeight());
			tilesImage = null;
			System.gc();
			System.out.println("4");
			selectorImage = Image.createImage(assetPath + "/selector.png");
			selectorSprite = new Sprite(selectorImage, selectorImage.getWidth() / 4, selectorImage.getHeight());
			selectorImage = null;
			System.gc();
			selectorImage = Image.createImage(assetPath + "/selector_transparent.png");
			System.out.println("5");
			zombieBornImage = Image.createImage(assetPath + "/zombies_born_sprite.png");
			zombieBornSprite = new Sprite(zombieBornImage, zombieBornImage.getWidth() / 18, zombieBornImage.getHeight());
			zombieBornImage = null;
			System.gc();
			System.out.println("6");
			arrowImage = Image.createImage(assetPath + "/sipka_sprite.png");
			arrowSprite = new Sprite(arrowImage, arrowImage.getWidth() / 8, arrowImage.getHeight());
			arrowImage = null;
			System.gc();
			System.out.println("7");
			bonusImage = Image.createImage(assetPath + "/bonus_sprite.png");
			bonusSprite = new Sprite(bonusImage, bonusImage.getWidth() / 8, bonusImage.getHeight());
			bonusImage = null;
			System.gc();
			System.out.println("8");
			menuImage = Image.createImage(assetPath + "/menu.png");
			crossImage = Image.createImage(assetPath + "/krizik.png");
			environmentImage = Image.createImage(assetPath + "/enviroment_game.png");
			System.out.println("8.5");
			progressImage = Image.createImage(assetPath + "/progress.png");
			progressSprite = new Sprite(progressImage, progressImage.getWidth() / 2, progressImage.getHeight());
			progressImage = null;
			System.gc();
			System.out.println("9");
			multiplierImage = Image.createImage(assetPath + "/multiplikator.png");
			multiplierSprite = new Sprite(multiplierImage, multiplierImage.getWidth() / 6, multiplierImage.getHeight());
			multiplierImage = null;
			System.gc();
			System.out.println("10");
			shadowImage = Image.createImage(assetPath + "/shadow.png");
			shadowSprite = new Sprite(shadowImage, shadowImage.getWidth() / 4, shadowImage.getHeight());
			shadowImage = null;
			System.gc();
			System.out.println("11");
			dirtImage = Image.createImage(assetPath + "/dirt.png");
			dirtSprite = new Sprite(dirtImage, dirtImage.getWidth() / 2, dirtImage.getHeight());
			dirtImage = null;
			System.gc();
			boardTop = (ScreenSize.height - menuImage.getHeight() - 10 * cellSize >> 1);

			if (boardTop < 0) {
				boardTop = 0;
			}

			boardLeft = (ScreenSize.width - 10 * cellSize >> 1);
			System.out.println("leftoffset = " + boardLeft);

			if (boardLeft < 0) {
				boardLeft = 0;
			}

			System.out.println("leftoffset = " + boardLeft);
		}
		catch (Exception var2) {
			logMessage("Error load game : " + var2);
		}
	}

	private void loadWinImages() {
		try {
			System.out.println("load win 1");
			confettiImage = Image.createImage(assetPath + "/confettes.png");
			confettiSprite = new Sprite(confettiImage, confettiImage.getWidth() / 28, confettiImage.getHeight());
			confettiImage = null;
			System.gc();
			System.out.println("load win 2");
			winImage = Image.createImage(assetPath + "/win.png");
			System.out.println("load win 3");
		}
		catch (Exception var2) {
			logMessage("Error load win : " + var2);
		}
	}

	public final int getMenuButtonHeight() {
		return menuButtonSprite != null ? menuButtonSprite.getHeight() : 0;
	}

	private void releaseImages() {
		zombieSprite = null;
		zombieDeadSprite = null;
		selectorSprite = null;
		selectorImage = null;
		zombieBornSprite = null;
		arrowSprite = null;
		bonusSprite = null;
		menuImage = null;
		crossImage = null;
		environmentImage = null;
		progressImage = null;
		multiplierSprite = null;
		shadowSprite = null;
		dirtSprite = null;
		grassImage = null;
		System.gc();
	}

	private void drawFrame(int var1, int var2, int var3, int var4, Graphics var5) {
		var5.setColor(0x6C5C54);
		var5.fillRect(var1 + frameSprite.getWidth(), var2 + frameSprite.getHeight(), var3 - (frameSprite.getWidth() << 1), var4 - (frameSprite.getHeight() << 1));

		int var6;
		for (var6 = 0; var6 < var3 / frameSprite.getWidth(); var6++) {
			frameSprite.setFrame(1);
			frameSprite.setPosition(var1 + var6 * frameSprite.getWidth(), var2);
			frameSprite.paint(var5);
			frameSprite.setFrame(7);
			frameSprite.setPosition(var1 + var6 * frameSprite.getWidth(), var2 + var4 - frameSprite.getHeight());
			frameSprite.paint(var5);
		}

		for (var6 = 0; var6 < var4 / frameSprite.getHeight(); var6++) {
			frameSprite.setFrame(3);
			frameSprite.setPosition(var1, var2 + var6 * frameSprite.getHeight());
			frameSprite.paint(var5);
			frameSprite.setFrame(5);
			frameSprite.setPosition(var1 + var3 - frameSprite.getWidth(), var2 + var6 * frameSprite.getHeight());
			frameSprite.paint(var5);
		}

		frameSprite.setFrame(0);
		frameSprite.setPosition(var1, var2);
		frameSprite.paint(var5);
		frameSprite.setFrame(2);
		frameSprite.setPosition(var1 + var3 - frameSprite.getWidth(), var2);
		frameSprite.paint(var5);
		frameSprite.setFrame(6);
		frameSprite.setPosition(var1, var2 + var4 - frameSprite.getHeight());
		frameSprite.paint(var5);
		frameSprite.setFrame(8);
		frameSprite.setPosition(var1 + var3 - frameSprite.getWidth(), var2 + var4 - frameSprite.getHeight());
		frameSprite.paint(var5);
	}

	private void drawSplash(Graphics var1) {
		var1.drawImage(splashImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void drawMenuBackground(Graphics var1) {
		var1.drawImage(menuBackground, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void initArrays() {
		arcadeScores = new int[Config.levelCount];
		actionScores = new int[Config.levelCount];
		relaxScores = new int[Config.levelCount];
		tileVariant = new int[100];

		for (int var1 = 0; var1 < 100; var1++) {
			tileVariant[var1] = randomInt(3);
		}

		for (int var2 = 0; var2 < Config.levelCount; var2++) {
			arcadeScores[var2] = -9999;
			actionScores[var2] = -9999;
			relaxScores[var2] = -9999;
		}

		// The first level is always unlocked
		arcadeScores[0] = 0;
		actionScores[0] = 0;
		relaxScores[0] = 0;
		pathX = new int[100];
		pathY = new int[100];
		clearingColor = new int[100];
		clearTimer = new int[100];
		matchFlag = new int[100];
		spareFlags = new int[100];
		spareMarks = new int[100];
		cellType = new int[100];
		pendingSpawn = new int[100];
		cellColor = new int[100];

		for (int var3 = 0; var3 < 6; var3++) {
			matchTarget[var3][0] = -9999;
		}

	}

	private void schedulePath() {
		clearPath();
		if (pathStartX != -9999) {
			pathTimer = 10;
			pathPending = true;
		}
	}

	private static void clearPath() {
		for (int var0 = 0; var0 < 100; var0++) {
			pathX[var0] = -9999;
			pathY[var0] = -9999;
		}

	}

	private void resetLevelState() {
		currentLevel = 1;
		completedLevels = 0;
		pathStartX = -9999;
		pathStartY = -9999;
		pathActive = 0;
		clearPath();

		int var1;
		for (var1 = 0; var1 < 100; var1++) {
			clearingColor[var1] = 0;
			clearTimer[var1] = 0;
			matchFlag[var1] = 0;
			spareFlags[var1] = 0;
			spareMarks[var1] = 0;
		}

		clearedCount = 0;

		for (var1 = 0; var1 < 100; var1++) {
			cellType[var1] = 0;
			pendingSpawn[var1] = 0;
		}

		pendingCheck = false;
		pendingTicks = 0;
	}

	private void clampCellStates() {
		for (int var1 = 0; var1 < 100; var1++) {
			if (boardModel.cells[var1] > 1) {
				boardModel.cells[var1] = 1;
			}
		}

	}

	private int countSpecialCells() {
		int cellsCounter = 0;

		for (int colCounter = 0; colCounter < 10; colCounter++) {
			for (int rowCounter = 0; rowCounter < 10; rowCounter++) {
				if (boardModel.cells[rowCounter * 10 + colCounter] == 2) {
					cellsCounter++;
				}
				else if (boardModel.cells[rowCounter * 10 + colCounter] == 3) {
					cellsCounter += 2;
				}
			}
		}

		return cellsCounter;
	}

	private void scheduleSpawns(int amountZombiesFollowing) {
		int placedZombies = 0;

		// Count cells that are playable and currently empty.
		int freeCount = 0;
		for (int countCells = 0; countCells < 100; countCells++) {
			if (boardModel.cells[countCells] > 0 && cellType[countCells] == 0) {
				freeCount++;
			}
		}

		// Don't spawn more zombies than there are free cells.
		if (freeCount < amountZombiesFollowing) {
			amountZombiesFollowing = freeCount;
		}

		// Randomly place rising zombies on free cells.
		while (placedZombies < amountZombiesFollowing) {
			int cell = randomInt(100);
			if (boardModel.cells[cell] != 0
					&& cellType[cell] == 0
					&& pendingSpawn[cell] == 0) {

				pendingSpawn[cell] = randomInt(spawnRange) + 1;
				placedZombies++;
			}
		}

	}

	private void updateTotals() {
		arcadeTotal = 0;
		actionTotal = 0;
		relaxTotal = 0;

		for (int var1 = 0; var1 < Config.levelCount; var1++) {
			if (arcadeScores[var1] > 0) {
				arcadeTotal += arcadeScores[var1];
			}

			if (actionScores[var1] > 0) {
				actionTotal += actionScores[var1];
			}

			if (relaxScores[var1] > 0) {
				relaxTotal += relaxScores[var1];
			}
		}

		System.out.println("arcadeRecord :" + arcadeTotal);
		System.out.println("actionRecord :" + actionTotal);
		System.out.println("relaxRecord :" + relaxTotal);
	}

	private void startLevel() {
		// Levels 1-10: 4, 11-20: 5, 21-30: 6
		if (currentLevel < 11) {
			spawnRange = 4;
		}
		else if (currentLevel < 21) {
			spawnRange = 5;
		}
		else {
			spawnRange = 6;
		}

		comboCount = 0;
		int level = currentLevel;

		// Load board layout for this level.
		boardModel.loadLevel(level);
		score = 0;

		if (gameMode == 0) {
			// Arcade: the level is won when all special tiles are cleared.
			cellsOnBoard = countSpecialCells();
		}
		else if (gameMode == 1) {
			// Action: start with half of the target score.
			clampCellStates();
			score = boardModel.targetScores[level] >> 1;
		}
		else if (gameMode == 2) {
			clampCellStates();
		}

		for (int var4 = 0; var4 < 100; var4++) {
			cellType[var4] = 0;
			pendingSpawn[var4] = 0;
		}
		// Place the starting zombies at random free cells.
		int zombieToPlace = boardModel.zombieCounts[level];
		int zombieCounter = 0;
		while (zombieCounter < zombieToPlace) {
			int arrayCounter = randomInt(100);
			if (boardModel.cells[arrayCounter] != 0 && cellType[arrayCounter] == 0) {
				cellType[arrayCounter] = (randomInt(spawnRange - 1)) + 1;
				cellColor[arrayCounter] = randomInt(3);
				zombieCounter++;
			}
		}
		scheduleSpawns(boardModel.zombieCounts[level]);
		cursorCol = 6;
		cursorRow = 6;
		// Score button starts above the screen and slides down.
		menuScrollY = -menuButtonSprite.getHeight();
		if (gameMode == 1) {
			score = boardModel.targetScores[currentLevel] >> 1; // half of the target to start
		}
		screenState = 14;
		animSpeed = cellSize / 6; // scale animation speed to screen density
	}

	private void onMainMenuSelect(int index) {
		mainMenuIndex = index;
		switch (index) {
			case 0: {
				screenState = 2;
				break;
			}
			case 1: {
				screenState = 3;
				break;
			}
			case 2: {
				textLayout.rightAligned = false;
				textLayout.clear();
				textLayout.baseFont = font;
				textWrapWidth = ScreenSize.width - (margin << 1) - (frameSprite.getWidth() << 1);
				textLines = textLayout.wrapText(instructionText, textWrapWidth);

				scrollViewHeight = ScreenSize.height - backImage.getHeight() - margin * 3 - (frameSprite.getHeight() << 1);
				scrollMax = (textLines.size() - 2) * fontProvider.getHeight();
				screenState = 8;
				break;
			}
			case 3: {
				GameMidlet.instance.showMenu();
				if (GameMidlet.menuScreen.isQualifying(sumScores()) && scoreChanged) {
					GameMidlet.menuScreen.addScore(sumScores());
					GameMidlet.instance.showMenu();
				}
				else {
					GameMidlet.instance.showMenu();
				}
				break;
			}
			case 4: {
				GameMidlet.soundPlayer.stopAll();
				GameMidlet.quit();
				break;
			}
		}

	}

	private void onPauseMenuSelect(int index) {
		pauseMenuIndex = index;
		if (index == 0) {
			screenState = 14;
		}
		else if (index == pauseMenuItems.length - 1) {
			screenState = 17;
			serviceRepaints();
			releaseImages();
			loadMenuBackground();
			GameMidlet.soundPlayer.stopAll();
			GameMidlet.soundPlayer.play(0, -1);
			screenState = 1;
		}
		else {
			onOptionSelect(index - 1);
		}

	}

	private void onModeSelect(int index) {
		modeMenuIndex = index;
		switch (index) {
			case 0: {
				resetLevelState();
				gameMode = 0;
				screenState = 11;
				break;
			}
			case 1: {
				resetLevelState();
				gameMode = 1;
				screenState = 11;
				break;
			}
			case 2: {
				resetLevelState();
				gameMode = 2;
				screenState = 11;
				break;
			}
		}

	}

	private void onOptionSelect(int index) {
		optionMenuIndex = index;
		// Tapped the vibration option
		if (index == vibrationOptionIndex) {
			if (vibrationOn) {
				optionMenuItems[vibrationOptionIndex] = StringTable.lookup("VIBRATION") + " " + StringTable.lookup("OFF");
				vibrationOn = false;
			}
			else {
				optionMenuItems[vibrationOptionIndex] = StringTable.lookup("VIBRATION") + " " + StringTable.lookup("ON");
				vibrationOn = true;
			}

			pauseMenuItems[vibrationOptionIndex + 1] = optionMenuItems[vibrationOptionIndex];
		}
		else if (index == musicOptionIndex) {
			if (musicOn) {
				optionMenuItems[musicOptionIndex] = StringTable.lookup("MUSIC") + " " + StringTable.lookup("OFF");
				musicOn = false;
				GameMidlet.soundPlayer.stopAll();
			}
			else {
				optionMenuItems[musicOptionIndex] = StringTable.lookup("MUSIC") + " " + StringTable.lookup("ON");
				musicOn = true;
				if (screenState == 16) {
					GameMidlet.soundPlayer.play(1, -1);
				}
				else {
					GameMidlet.soundPlayer.play(0, -1);
				}
			}

			pauseMenuItems[musicOptionIndex + 1] = optionMenuItems[musicOptionIndex];
		}

	}

	private void drawBackButton(Graphics var1) {
		yesNoSprite.setFrame(1);
		yesNoSprite.setPosition(ScreenSize.width - yesNoSprite.getWidth(), ScreenSize.height - yesNoSprite.getHeight());
		yesNoSprite.paint(var1);
	}

	private void drawBottomBar(Graphics var1) {
		var1.drawImage(backImage, 0, ScreenSize.height - backImage.getHeight(), Graphics.LEFT | Graphics.TOP);
	}

	private void completeLevel() {
		score += bonusPending;
		screenState = 17;
		serviceRepaints();
		releaseImages();
		loadWinImages();
		if (gameMode == 0) {

			if (score > arcadeScores[currentLevel - 1]) {
				arcadeScores[currentLevel - 1] = score;
				scoreChanged = true;
			}

			// Unlock the next level
			if (arcadeScores[currentLevel] == -9999) {
				arcadeScores[currentLevel] = 0;
			}
		}
		else if (gameMode == 1) {

			if (score > actionScores[currentLevel - 1]) {
				actionScores[currentLevel - 1] = score;
			}

			if (actionScores[currentLevel] == -9999) {
				actionScores[currentLevel] = 0;
			}
		}
		else if (gameMode == 2) {

			if (score > relaxScores[currentLevel - 1]) {
				relaxScores[currentLevel - 1] = score;
			}

			if (relaxScores[currentLevel] == -9999) {
				relaxScores[currentLevel] = 0;
			}
		}

		updateTotals();
		recordStore.saveGame2("B");
		bonusPending = 0;
		menuScrollY = -menuButtonSprite.getHeight();
		textLeft = ScreenSize.width / 8;
		textWidth = textLeft * 6;
		textLayout.rightAligned = true;
		textLayout.clear();
		textLayout.baseFont = font;
		textWrapWidth = textWidth - (frameSprite.getWidth() << 1);
		winText = " \n " + StringTable.lookup("LEVEL") + " " + (currentLevel);
		winText = winText + " \n " + StringTable.lookup("COMPLETED") + " \n ";
		if (gameMode == 0) {
			winText = winText + " " + StringTable.lookup("SCORE") + " \n " + (score);
			winText = winText + " \n " + StringTable.lookup("TOTAL") + " \n " + sumScores() + " \n ";
		}

		System.out.println("strWin : " + winText);
		textLines = textLayout.wrapText(winText, textWrapWidth);
		textHeight = (textLines.size() - 2) * fontProvider.getHeight() + (frameSprite.getWidth() << 1);
		textTop = ScreenSize.height - textHeight >> 1;

		for (int var2 = 0; var2 < 100; var2++) {
			clearingColor[var2] = 0;
			clearTimer[var2] = 0;
		}

		endTimer = 0;
		initSparkles();
		screenState = 15;
	}

	private void showMessage(String var1) {
		screenState = 17;
		serviceRepaints();
		releaseImages();
		loadWinImages();
		textLeft = ScreenSize.width / 8;
		textWidth = textLeft * 6;
		textLayout.rightAligned = true;
		textLayout.clear();
		textLayout.baseFont = font;
		textWrapWidth = textWidth - (frameSprite.getWidth() << 1);
		winText = var1;
		textLines = textLayout.wrapText(winText, textWrapWidth);
		textHeight = (textLines.size() - 2) * fontProvider.getHeight() + (frameSprite.getWidth() << 1);
		textTop = ScreenSize.height - textHeight >> 1;

		for (int var2 = 0; var2 < 100; var2++) {
			clearingColor[var2] = 0;
			clearTimer[var2] = 0;
		}

		screenState = 18;
	}

	private void gameOver() {
		score = score + bonusPending;
		screenState = 17;
		serviceRepaints();
		releaseImages();

		try {
			loseImage = Image.createImage(assetPath + "/lost.png");
		}
		catch (Exception var5) {
			System.out.println("Error load game over : " + var5);
		}

		if (gameMode == 0) {

			if (score > arcadeScores[currentLevel - 1]) {
				arcadeScores[currentLevel - 1] = score;
			}
		}
		else if (gameMode == 1) {

			if (score > actionScores[currentLevel - 1]) {
				actionScores[currentLevel - 1] = score;
			}
		}
		else if (gameMode == 2) {

			if (score > relaxScores[currentLevel - 1]) {
				relaxScores[currentLevel - 1] = score;
			}
		}

		updateTotals();
		recordStore.saveGame2("B");
		System.out.println("game over 5");
		bonusPending = 0;
		menuScrollY = -menuButtonSprite.getHeight();
		textLeft = ScreenSize.width / 8;
		textWidth = textLeft * 6;
		textLayout.rightAligned = true;
		textLayout.clear();
		textLayout.baseFont = font;
		System.out.println("game over 6");
		textWrapWidth = textWidth - (frameSprite.getWidth() << 1);
		winText = " \n GAME OVER \n ";
		textLines = textLayout.wrapText(winText, textWrapWidth);
		textHeight = (textLines.size() - 2) * fontProvider.getHeight() + (frameSprite.getWidth() << 1);
		textTop = ScreenSize.height - textHeight >> 1;
		System.out.println("game over 7");

		for (int var2 = 0; var2 < 100; var2++) {
			clearingColor[var2] = 0;
			clearTimer[var2] = 0;
		}

		endTimer = 0;
		screenState = 9;
		System.out.println("game over 8");
	}

	public static void logMessage(String var0) {
		System.out.println(var0);
	}

	private void drawButton(int var1, int var2, String var3, boolean var4, Graphics var5) {
		if (var4) {
			menuButtonSprite.setFrame(0);
		}
		else {
			menuButtonSprite.setFrame(1);
		}

		menuButtonSprite.setPosition(var1, var2);
		menuButtonSprite.paint(var5);
		fontProvider.drawText(var5, var1 + (menuButtonSprite.getWidth() - fontProvider.measureWidth(var3) >> 1), var2 + (menuButtonSprite.getHeight() - fontProvider.getHeight() >> 1), var3);
	}

	private void drawMenu(String[] var1, int var2, Graphics var3) {
		int var4 = ScreenSize.height - var1.length * (menuButtonSprite.getHeight() + 4) >> 1;
		int var5 = ScreenSize.width - menuButtonSprite.getWidth() >> 1;

		for (int var6 = 0; var6 < var1.length; var6++) {
			this.drawButton(var5 + (var6 % 2 == 0 ? 4 : -4), var4 + var6 * (menuButtonSprite.getHeight() + 2), var1[var6], var6 == var2, var3);
		}

	}

	private void loadMenuBackground() {
		try {
			menuBackground = Image.createImage(assetPath + "/enviroment_menu.png");
			System.gc();
		}
		catch (Exception var2) {
			System.out.println("Error loadMenuBG :" + var2);
		}

	}

	private void applyClearBonus() {
		int var1 = 0;

		int var2;
		for (var2 = 0; var2 < 100; var2++) {
			if (clearingColor[var2] > 0) {
				var1 += 10;
			}
		}

		bonusPending += comboCount * var1;
		menuHoldTimer = 20;
		System.out.println("SCORE :" + score);

		for (var2 = 0; var2 < 100; var2++) {
			if (clearingColor[var2] > 0) {
				cellType[var2] = 0;
				if (boardModel.cells[var2] > 1) {
					boardModel.cells[var2]--;
				}

				clearedCount++;
			}
		}

	}

	private void advanceCombo() {
		comboCount++;
		if (comboCount < 11) {
			comboStartDelay = comboBaseDelay - comboCount * 10;
		}
		else {
			comboStartDelay = comboBaseDelay - 100;
		}

		comboTimer = comboStartDelay;
	}

	// Bonus match: every zombie of the given colour dies
	private void clearMatchedType(int var1) {
		for (int var2 = 0; var2 < 100; var2++) {
			if (cellType[var2] == var1) {
				cellType[var2] = 0;
				clearingColor[var2] = var1;
				clearTimer[var2] = 1;
			}
		}

		cellType[matchTarget[0][0]] = 0;
		cellColor[matchTarget[0][0]] = 0;
		if (boardModel.cells[matchTarget[0][0]] > 1) {
			boardModel.cells[matchTarget[0][0]]--;
		}

	}

	private boolean checkMatch(int columnX, int rowY, int zombieType) {

		int originalY = rowY;
		int originalX = columnX;
		int countHorizontal = 0;
		int countVertical = 0;
		int yF = 0;
		int xF = 0;
		int yE = 0;
		int xE = 0;
		boolean foundBonusInHorizontal = false;
		boolean foundBonusInVertical = false;
		int horizontalBonusCell = 0;
		int verticalBonusCell = 0;
		System.out.println("HORIZONTAL");

		while (columnX < 10 && (cellType[rowY * 10 + columnX] == zombieType || cellType[rowY * 10 + columnX] == 7 || cellType[rowY * 10 + columnX] == 8)) {
			columnX++;
			System.out.println("\t\t--> COUNT 1 : " + columnX);
		}

		columnX--;
		while (columnX >= 0 && (cellType[rowY * 10 + columnX] == zombieType || cellType[rowY * 10 + columnX] == 7 || cellType[rowY * 10 + columnX] == 8)) {
			if (cellType[rowY * 10 + columnX] == 8) {
				foundBonusInHorizontal = true;
				horizontalBonusCell = rowY * 10 + columnX;
			}

			countHorizontal++;
			columnX--;
			yF = rowY;
			xF = columnX;
			System.out.println("\t\t--> COUNT 2 : " + columnX);
		}
		System.out.println("\t--> HORIZONTAL COUNT : " + countHorizontal);
		System.out.println("VERTICAL");

		while (rowY < 10 && (cellType[rowY * 10 + originalX] == zombieType || cellType[rowY * 10 + originalX] == 7 || cellType[rowY * 10 + originalX] == 8)) {
			rowY++;
			System.out.println("\t\t--> COUNT 1 : " + rowY);
		}

		rowY--;
		while (rowY >= 0 && (cellType[rowY * 10 + originalX] == zombieType || cellType[rowY * 10 + originalX] == 7 || cellType[rowY * 10 + originalX] == 8)) {
			if (cellType[rowY * 10 + originalX] == 8) {
				foundBonusInVertical = true;
				verticalBonusCell = rowY * 10 + originalX;
			}

			countVertical++;
			rowY--;
			yE = rowY;
			xE = originalX;
			System.out.println("\t\t--> COUNT 2 : " + rowY);
		}

		System.out.println("\t--> VERTICAL COUNT : " + countVertical);
		boolean didCreateBonus = false;
		if ((countHorizontal > 2 && foundBonusInHorizontal) || (countVertical > 2 && foundBonusInVertical)) {
			if (countHorizontal > 2 && foundBonusInHorizontal) {
				matchTarget[0][0] = horizontalBonusCell;
				matchTarget[0][1] = zombieType;
			}
			else if (countVertical > 2 && foundBonusInVertical) {
				matchTarget[0][0] = verticalBonusCell;
				matchTarget[0][1] = zombieType;
			}

			clearMatchedType(zombieType);
			didCreateBonus = true;
			advanceCombo();
		}

		// xF / yE point one cell before the first matched cell
		int iterator;
		if (countHorizontal > 2 && !didCreateBonus) {
			for (iterator = 0; iterator < countHorizontal; iterator++) {
				clearingColor[yF * 10 + xF + iterator + 1] = zombieType;
				clearTimer[yF * 10 + xF + iterator + 1] = 1;
			}
		}

		if (countVertical > 2 && !didCreateBonus) {
			for (iterator = 0; iterator < countVertical; iterator++) {
				clearingColor[(yE + iterator + 1) * 10 + xE] = zombieType;
				clearTimer[(yE + iterator + 1) * 10 + xE] = 1;
			}
		}

		// A line longer than three leaves a bonus on the moved cell
		if (countHorizontal > 3 || countVertical > 3) {
			int var10 = originalY * 10 + originalX;
			cellType[var10] = randomInt(2) + 7;
			clearingColor[var10] = 0;
			if (boardModel.cells[var10] > 1) {
				boardModel.cells[var10]--;
			}
		}

		return countHorizontal > 2 || countVertical > 2;
	}

	private void drawBoard(Graphics var1) {
		int var2;
		int var3;
		var1.drawImage(environmentImage, 0, 0, Graphics.LEFT | Graphics.TOP);

		for (var2 = 0; var2 < 10; ++var2) {
			for (var3 = 0; var3 < 10; ++var3) {
				int var4 = var2 * 10 + var3;
				if (boardModel.cells[var4] != 0) {
					if (boardModel.cells[var4] == 1) {
						if (tileVariant[var4] == 0) {
							landSprite.setFrame(0);
						}
						else {
							landSprite.setFrame(1);
						}
					}
					else {
						landSprite.setFrame(boardModel.cells[var4]);
					}

					landSprite.setPosition(boardLeft + var3 * cellSize, var2 * cellSize + boardTop);
					landSprite.paint(var1);
				}
				else {
					if (tileVariant[var4] == 0) {
						dirtSprite.setFrame(1);
					}
					else {
						dirtSprite.setFrame(0);
					}

					dirtSprite.setPosition(boardLeft + var3 * cellSize, var2 * cellSize + boardTop);
					dirtSprite.paint(var1);
				}
			}
		}

		selectorSprite.setFrame(selectorFrame);
		selectorSprite.setPosition(boardLeft + cursorCol * cellSize, cursorRow * cellSize + boardTop);
		selectorSprite.paint(var1);
		if (pathStartX != -9999) {
			var1.drawImage(selectorImage, boardLeft + pathStartX * cellSize, pathStartY * cellSize + boardTop, Graphics.LEFT | Graphics.TOP);
		}

		int var5 = cellSize - zombieBornSprite.getWidth() >> 1;

		int var6;
		int var7;
		for (var2 = 0; var2 < 10; var2++) {
			for (var3 = 0; var3 < 10; var3++) {
				var6 = var2 * 10 + var3;
				if (pendingSpawn[var6] != 0) {
					zombieBornSprite.setFrame((pendingSpawn[var6] - 1) * 3 + pendingTicks);
					zombieBornSprite.setPosition(boardLeft + var3 * cellSize + var5, var2 * cellSize + boardTop + bornOffsetY);
					zombieBornSprite.paint(var1);
				}
			}
		}

		if (pathActive == 1) {
			for (var2 = 0; var2 < pathX.length; var2++) {
				if (pathX[var2] == -9999) {
					break;
				}

				arrowSprite.setFrame(arrowFrames[var2]);
				arrowSprite.setPosition(boardLeft + pathX[var2] * cellSize, pathY[var2] * cellSize + boardTop);
				arrowSprite.paint(var1);
			}
		}

		if (crossVisible) {
			var1.drawImage(crossImage, boardLeft + cursorCol * cellSize + (cellSize >> 1), cursorRow * cellSize + (cellSize >> 1) + boardTop, Graphics.HCENTER | Graphics.VCENTER);
		}

		var2 = cellSize - zombieSprite.getWidth() >> 1;
		var3 = cellSize - shadowSprite.getWidth() >> 1;

		for (var6 = 0; var6 < 10; ++var6) {
			for (var7 = 0; var7 < 10; ++var7) {
				int var8 = var6 * 10 + var7;
				if (cellType[var8] != 0 && cellType[var8] < 7) {
					shadowSprite.setFrame(2);
					shadowSprite.setPosition(boardLeft + var7 * cellSize + var3, var6 * cellSize + boardTop + shadowOffsetY);
					shadowSprite.paint(var1);
					zombieSprite.setFrame((cellType[var8] - 1 << 2) + 3);
					zombieSprite.setPosition(boardLeft + var7 * cellSize + var2, var6 * cellSize + boardTop + zombieOffsetY);
					zombieSprite.paint(var1);
				}
				else if (cellType[var8] == 7 || cellType[var8] == 8) {
					shadowSprite.setFrame(2);
					shadowSprite.setPosition(boardLeft + var7 * cellSize + var3, var6 * cellSize + boardTop + shadowOffsetY);
					shadowSprite.paint(var1);
					bonusSprite.setFrame((cellType[var8] - 7 << 2) + 3);
					bonusSprite.setPosition(boardLeft + var7 * cellSize + var2, var6 * cellSize + boardTop + zombieOffsetY);
					bonusSprite.paint(var1);
				}

				if (clearingColor[var8] > 0) {
					zombieDeadSprite.setFrame((clearingColor[var8] - 1 << 2) + clearTimer[var8] / blinkDivisor);
					zombieDeadSprite.setPosition(boardLeft + var7 * cellSize + var2, var6 * cellSize + boardTop + zombieOffsetY);
					zombieDeadSprite.paint(var1);
				}

				// The travelling zombie is drawn with its row so it overlaps correctly
				if (animY / cellSize == var6 && pathFinder.pathLength > 1 && pathActive == 1) {
					if (selectedCellType < 7) {
						if (animFrameOffset != 0 && animFrameOffset != 1) {
							shadowSprite.setFrame(2);
						}
						else {
							shadowSprite.setFrame(0);
						}
						shadowSprite.setPosition(animX + boardLeft + var3, animY + boardTop + shadowOffsetY);
						shadowSprite.paint(var1);
						int frame = (selectedCellType - 1 << 2) + animFrameOffset;
						zombieSprite.setFrame(frame);
						zombieSprite.setPosition(animX + boardLeft + var2, animY + boardTop + zombieOffsetY);
						zombieSprite.paint(var1);
					}
					else {
						int frame = (selectedCellType - 7 << 2) + animFrameOffset;
						bonusSprite.setFrame(frame);
						bonusSprite.setPosition(animX + boardLeft + var2, animY + boardTop + zombieOffsetY);
						bonusSprite.paint(var1);
					}
				}
			}
		}

		if (comboCount > 0) {
			multiplierSprite.setFrame(comboFrame + 1);
			multiplierSprite.setPosition(0, ScreenSize.height - multiplierSprite.getHeight());
			multiplierSprite.paint(var1);
		}
		else {
			multiplierSprite.setFrame(0);
			multiplierSprite.setPosition(0, ScreenSize.height - multiplierSprite.getHeight());
			multiplierSprite.paint(var1);
		}

		progressSprite.setFrame(1);
		progressSprite.setPosition(ScreenSize.width - progressSprite.getWidth() >> 1, ScreenSize.height - progressSprite.getHeight());
		progressSprite.paint(var1);
		var1.setClip(0, ScreenSize.height - progressBarHeight, ScreenSize.width, ScreenSize.height);
		progressSprite.setFrame(0);
		progressSprite.setPosition(ScreenSize.width - progressSprite.getWidth() >> 1, ScreenSize.height - progressSprite.getHeight());
		progressSprite.paint(var1);
		var1.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		drawButton(ScreenSize.width - menuButtonSprite.getWidth() >> 1, menuScrollY, "" + score, true, var1);
		var1.drawImage(menuImage, ScreenSize.width - menuImage.getWidth(), ScreenSize.height - menuImage.getHeight(), Graphics.LEFT | Graphics.TOP);
		var1.drawImage(grassImage, 0, ScreenSize.height - grassImage.getHeight(), Graphics.LEFT | Graphics.TOP);
	}

	private void initSparkles() {
		for (int var1 = 0; var1 < sparkleCount; var1++) {
			sparkleX[var1] = randomInt(ScreenSize.width);
			sparkleY[var1] = randomInt(ScreenSize.height) - ScreenSize.height;
			sparkleType[var1] = randomInt(4);
			sparklePhase[var1] = randomInt(7);
			sparkleSpeed[var1] = 1 + randomInt(3);
		}

	}

	private void drawConfetti(Graphics var1) {
		for (int var2 = 0; var2 < sparkleCount; var2++) {
			confettiSprite.setFrame((sparklePhase[var2] + endTimer) % 14 / 2 + sparkleType[var2] * 7);
			confettiSprite.setPosition(sparkleX[var2], sparkleY[var2]);
			confettiSprite.paint(var1);
		}

	}

	public final void paint(Graphics var1) {
		ScreenSize.width = this.getWidth();
		ScreenSize.height = this.getHeight();
		var1.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		switch (screenState) {
			case 1:
				drawMenuBackground(var1);
				drawMenu(mainMenuItems, mainMenuIndex, var1);
				drawBackButton(var1);
				break;
			case 2:
				drawMenuBackground(var1);
				drawMenu(modeMenuItems, modeMenuIndex, var1);
				drawBackButton(var1);
				drawBottomBar(var1);
				break;
			case 3:
				drawMenuBackground(var1);
				drawMenu(optionMenuItems, optionMenuIndex, var1);
				drawBackButton(var1);
				drawBottomBar(var1);
				break;
			case 4:
				drawSplash(var1);
				break;
			case 5:
				var1.setColor(0);
				var1.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
				var1.drawImage(logoImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 6:
				var1.setColor(0);
				var1.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
				var1.drawImage(pauseImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 7: {
				drawSplash(var1);
				String var2 = "SOUNDS ?";
				menuButtonSprite.setFrame(1);
				menuButtonSprite.setPosition(ScreenSize.width - menuButtonSprite.getWidth() >> 1, ScreenSize.height - menuButtonSprite.getHeight() >> 1);
				menuButtonSprite.paint(var1);
				fontProvider.drawText(var1, ScreenSize.width - fontProvider.measureWidth(var2) >> 1, ScreenSize.height - fontProvider.getHeight() >> 1, var2);
				drawBackButton(var1);
				yesNoSprite.setFrame(0);
				yesNoSprite.setPosition(0, ScreenSize.height - yesNoSprite.getHeight());
				yesNoSprite.paint(var1);
				break;
			}
			case 8:
				drawMenuBackground(var1);
				drawFrame(margin, margin, ScreenSize.width - (margin << 1), ScreenSize.height - margin * 3 - backImage.getHeight(), var1);
				var1.setClip(margin + frameSprite.getWidth(), margin + frameSprite.getHeight(), ScreenSize.width - (margin + frameSprite.getWidth() << 1), ScreenSize.height - (margin + frameSprite.getHeight() << 1) - backImage.getHeight() - margin);
				textLayout.drawLines(textLines, 0, margin + frameSprite.getWidth(), margin + frameSprite.getHeight() + scrollOffset, textWrapWidth, scrollMax, var1);
				var1.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				this.drawBottomBar(var1);
				break;
			case 9:
				var1.drawImage(loseImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				if (endTimer > 50) {
					drawFrame(textLeft, textTop, textWidth, textHeight, var1);
					textLayout.drawLines(textLines, 0, textLeft + frameSprite.getWidth(), textTop + frameSprite.getHeight(), textWrapWidth, 100, var1);
					drawBackButton(var1);
				}
				break;
			case 11: {
				drawMenuBackground(var1);
				int gap = cellSize / 4;
				int var3 = ScreenSize.width - cellSize * 6 - gap * 5 >> 1;
				int var4 = ScreenSize.height - cellSize * 5 - (gap << 2) >> 1;

				for (int var5 = 0; var5 < 5; var5++) {
					for (int var6 = 0; var6 < 6; var6++) {
						if (selectedColumn == var6 && selectedRow == var5) {
							landSprite.setFrame(2);
						}
						else {
							landSprite.setFrame(0);
						}

						landSprite.setPosition(var3 + var6 * (cellSize + gap), var4 + var5 * (cellSize + gap));
						landSprite.paint(var1);
						int var7 = -9999;
						if (gameMode == 0) {
							var7 = arcadeScores[var5 * 6 + var6];
						}
						else if (gameMode == 1) {
							var7 = actionScores[var5 * 6 + var6];
						}
						else if (gameMode == 2) {
							var7 = relaxScores[var5 * 6 + var6];
						}

						String var8;
						if (var7 != -9999) {
							var8 = "" + (var5 * 6 + var6 + 1);
						}
						else {
							var8 = "?";
						}

						fontProvider.drawText(var1, var3 + var6 * (cellSize + gap) + (cellSize - fontProvider.measureWidth(var8) >> 1), var4 + var5 * (cellSize + gap) + (cellSize - fontProvider.getHeight() >> 1), var8);
					}
				}

				this.drawBottomBar(var1);
				this.drawBackButton(var1);
				break;
			}
			case 14:
				drawBoard(var1);
				break;
			case 15:
				var1.drawImage(winImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				if (endTimer > 50) {
					drawFrame(textLeft, textTop, textWidth, textHeight, var1);
					textLayout.drawLines(textLines, 0, textLeft + frameSprite.getWidth(), textTop + frameSprite.getHeight(), textWrapWidth, 1000, var1);
					System.out.println("vectorLen " + textLines.size());
					drawBackButton(var1);
				}

				this.drawConfetti(var1);
				break;
			case 16:
				drawBoard(var1);
				drawMenu(pauseMenuItems, pauseMenuIndex, var1);
				break;
			case 17:
				drawButton(ScreenSize.width - menuButtonSprite.getWidth() >> 1, ScreenSize.height - menuButtonSprite.getHeight() >> 1, "LOADING", true, var1);
				break;
			case 18:
				var1.drawImage(winImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				drawFrame(textLeft, textTop, textWidth, textHeight, var1);
				textLayout.drawLines(textLines, 0, textLeft + frameSprite.getWidth(), textTop + frameSprite.getHeight(), textWrapWidth, 100, var1);
				drawBackButton(var1);
				break;
			default:
				break;
		}

	}

	private static int randomInt(int var0) {
		return Math.abs(random.nextInt() % var0);
	}

	public final void run() {
		while (gameThread == Thread.currentThread()) {
			long var3 = System.currentTimeMillis();

			if (Display.getDisplay(GameMidlet.instance).getCurrent() == this && var3 - lastFrameTime >= 35L) {
				upPressed = (keyState & GameCanvas.UP_PRESSED) != 0;
				downPressed = (keyState & GameCanvas.DOWN_PRESSED) != 0;
				++tickCounter;
				if (tickCounter > 9999) {
					tickCounter = 0;
				}

				switch (screenState) {
					case 4:
						if (transitionTimer >= transitionDelay) {
							transitionTimer = 0;
							screenState = 7;
							System.gc();
						}
						else {
							transitionTimer++;
						}
						break;
					case 5:
						if (transitionTimer >= transitionDelay) {
							transitionTimer = 0;
							screenState = 4;
							logoImage = null;
							System.gc();
						}
						else {
							transitionTimer++;
						}
						break;
					case 6:
						if (transitionTimer >= transitionDelay) {
							transitionTimer = 0;
							screenState = 4;
							pauseImage = null;
							System.gc();
						}
						else {
							transitionTimer++;
						}
						break;
					case 8:
						if (upPressed) {
							scrollVelocity = 4;
						}
						else if (downPressed) {
							scrollVelocity = -4;
						}

						// Inertial scrolling while the screen is not touched
						if (touchActive) {
							if (scrollVelocity > 0) {
								scrollOffset += scrollVelocity;
								scrollVelocity -= scrollStep;
								if (scrollVelocity < 0) {
									scrollVelocity = 0;
								}

								if (scrollOffset > 0) {
									scrollOffset = 0;
									scrollVelocity = 0;
								}
							}
							else if (scrollVelocity < 0) {
								scrollOffset += scrollVelocity;
								scrollVelocity += scrollStep;
								if (scrollVelocity > 0) {
									scrollVelocity = 0;
								}

								if (scrollOffset < -(scrollMax - scrollViewHeight)) {
									scrollOffset = -(scrollMax - scrollViewHeight);
									scrollVelocity = 0;
								}
							}
						}
						break;
					case 9:
						++endTimer;
						break;
					case 14:
						if (tickCounter % 2 == 0) {
							selectorFrame++;
							if (selectorFrame == selectorFrameCount) {
								selectorFrame = 0;
							}
						}

						// Move the selected zombie along its path
						if (tickCounter % 2 == 0) {
							if (pathFinder.pathLength > 2) {

								if (pathFinder.pathX[pathFinder.pathLength] < pathFinder.pathX[pathFinder.pathLength - 1]) {
									animX = pathFinder.pathX[pathFinder.pathLength] * cellSize + animProgress;
									animY = pathFinder.pathY[pathFinder.pathLength] * cellSize + animStep;
									animFrameOffset = 1;
								}
								else if (pathFinder.pathX[pathFinder.pathLength] > pathFinder.pathX[pathFinder.pathLength - 1]) {
									animX = pathFinder.pathX[pathFinder.pathLength] * cellSize - animProgress;
									animY = pathFinder.pathY[pathFinder.pathLength] * cellSize + animStep;
									animFrameOffset = 0;
								}
								else if (pathFinder.pathY[pathFinder.pathLength] < pathFinder.pathY[pathFinder.pathLength - 1]) {
									animY = pathFinder.pathY[pathFinder.pathLength] * cellSize + animProgress;
									animX = pathFinder.pathX[pathFinder.pathLength] * cellSize + animStep;
									animFrameOffset = 3;
								}
								else if (pathFinder.pathY[pathFinder.pathLength] > pathFinder.pathY[pathFinder.pathLength - 1]) {
									animY = pathFinder.pathY[pathFinder.pathLength] * cellSize - animProgress;
									animX = pathFinder.pathX[pathFinder.pathLength] * cellSize + animStep;
									animFrameOffset = 2;
								}

								// small bobbing while walking
								if (animStep == 1 || animStep == 0) {
									animDirection = -animDirection;
								}

								animStep += animDirection;

								animProgress += animSpeed;
								if (animProgress >= cellSize) { // reached the next cell
									animProgress = 0;
									pathFinder.pathLength--;
								}

								if (pathFinder.pathLength == 2) {
									pathFinder.pathLength = 1;
								}

								if (pathFinder.pathLength == 1) {
									// arrived at the target cell
									cellType[selectedCellY * 10 + selectedCellX] = selectedCellType;
									pendingSpawn[selectedCellY * 10 + selectedCellX] = 0;
									cellColor[selectedCellY * 10 + selectedCellX] = animFrameOffset;

									pathFinder.pathLog = "";

									int col = selectedCellX;
									int row = selectedCellY;
									boolean anyMatch = false;

									if (checkMatch(col, row, cellType[row * 10 + col])) {
										advanceCombo();
									}
									else if (cellType[row * 10 + col] == 7 || cellType[row * 10 + col] == 8) {
										// a bonus matches with any colour
										for (int var13 = 1; var13 < 7; var13++) {
											if (checkMatch(col, row, var13)) {
												anyMatch = true;
											}
										}

										if (!anyMatch) {
											pendingCheck = true;
										}
									}
									else {
										pendingCheck = true;
									}

									// Count remaining zombies and rising zombies
									int liveBoardCells = 0;
									int pendingCells = 0;
									for (int countCells = 0; countCells < 100; countCells++) {
										if (cellType[countCells] > 0) {
											liveBoardCells++;
										}
										if (pendingSpawn[countCells] > 0) {
											pendingCells++;
										}
									}

									boolean scheduleCheck;
									if (liveBoardCells > 0) {
										scheduleCheck = true;
									}
									else {
										// Board is empty: make sure new zombies are on the way
										if (pendingCells == 0) {
											scheduleSpawns(Config.spawnCounts[currentLevel] + GameMidlet.gameCanvas.completedLevels / 10);
										}
										scheduleCheck = false;
									}

									if (!scheduleCheck) {
										pendingCheck = true;
									}

									applyClearBonus();
									completedLevels++;

									if (gameMode > 2 && score >= boardModel.targetScores[currentLevel]) {
										System.out.println("u win");
									}

									pathFinder.pathLength = 0;
									pathActive = 0;
								}
							}
						}

						// Let the pending zombies rise
						if (pendingCheck) {
							if (tickCounter % 3 == 0) {
								pendingTicks++;
							}

							if (pendingTicks == 3) {
								pendingCheck = false;
								pendingTicks = 0;

								for (int var8 = 0; var8 < 100; var8++) {
									if (cellType[var8] == 0 && pendingSpawn[var8] != 0) {
										cellColor[var8] = randomInt(3);
										cellType[var8] = pendingSpawn[var8];
									}

									pendingSpawn[var8] = 0;
								}

								if (allowPendingSwap) {
									int var9 = pendingX;
									int var10 = pendingY;
									boolean var11 = false;

									if (cellType[var10 * 10 + var9] == 7 || cellType[var10 * 10 + var9] == 8) {
										for (int var12 = 1; var12 < 7; var12++) {
											if (checkMatch(var9, var10, var12)) {
												var11 = true;
											}
										}
									}
									else if (checkMatch(var9, var10, cellType[var10 * 10 + var9])) {
										var11 = true;
									}

									if (var11) {
										advanceCombo();
									}
								}
								else {
									allowPendingSwap = true;
								}
								scheduleSpawns(Config.spawnCounts[currentLevel] + GameMidlet.gameCanvas.completedLevels / 10);
								applyClearBonus();
							}
						}

						// Show the path preview a short while after the cursor moved
						if (pathPending) {
							pathTimer--;
							if (pathTimer == 0) {
								if (pathStartX != -9999 && boardModel.cells[cursorRow * 10 + cursorCol] != 0 && cellType[cursorRow * 10 + cursorCol] == 0) {
									clearPath();
									pathFinder.pathLength = 0;
									pathFinder.findPath(pathStartX, pathStartY, cursorCol, cursorRow);

									if (!pathFinder.pathLog.equals("")) {
										pathActive = 1;
										crossVisible = false;

										for (int var5 = 0; var5 < pathFinder.pathLength; var5++) {
											pathX[var5] = pathFinder.pathX[pathFinder.pathLength - var5];
											pathY[var5] = pathFinder.pathY[pathFinder.pathLength - var5];
										}

										// Pick the arrow frame from the previous and next path cells
										for (int var6 = 0; pathX[var6] != -9999; var6++) {
											if (var6 == 0) {
												if (pathStartX == pathX[var6] && pathX[var6 + 1] > pathX[var6] && pathStartY < pathY[var6]) {
													arrowFrames[var6] = 3;
												}
												else if (pathStartX == pathX[var6] && pathX[var6 + 1] > pathX[var6] && pathStartY > pathY[var6]) {
													arrowFrames[var6] = 1;
												}
												else if (pathStartX == pathX[var6] && pathX[var6 + 1] < pathX[var6] && pathStartY < pathY[var6]) {
													arrowFrames[var6] = 5;
												}
												else if (pathStartX == pathX[var6] && pathX[var6 + 1] < pathX[var6] && pathStartY > pathY[var6]) {
													arrowFrames[var6] = 7;
												}
												else if (pathStartX < pathX[var6] && pathX[var6 + 1] == pathX[var6] && pathY[var6 + 1] < pathY[var6]) {
													arrowFrames[var6] = 1;
												}
												else if (pathStartX < pathX[var6] && pathX[var6 + 1] == pathX[var6] && pathY[var6 + 1] > pathY[var6]) {
													arrowFrames[var6] = 3;
												}
												else if (pathStartX > pathX[var6] && pathX[var6 + 1] == pathX[var6] && pathY[var6 + 1] < pathY[var6]) {
													arrowFrames[var6] = 7;
												}
												else if (pathStartX > pathX[var6] && pathX[var6 + 1] == pathX[var6] && pathY[var6 + 1] > pathY[var6]) {
													arrowFrames[var6] = 5;
												}
												else if (pathStartX < pathX[var6]) {
													arrowFrames[var6] = 2;
												}
												else if (pathStartX > pathX[var6]) {
													arrowFrames[var6] = 6;
												}
												else if (pathStartY < pathY[var6]) {
													arrowFrames[var6] = 4;
												}
												else if (pathStartY > pathY[var6]) {
													arrowFrames[var6] = 0;
												}
											}
											else if (var6 > 0) {
												if (pathX[var6 - 1] == pathX[var6] && pathX[var6 + 1] > pathX[var6] && pathY[var6 - 1] < pathY[var6]) {
													arrowFrames[var6] = 3;
												}
												else if (pathX[var6 - 1] == pathX[var6] && pathX[var6 + 1] > pathX[var6] && pathY[var6 - 1] > pathY[var6]) {
													arrowFrames[var6] = 1;
												}
												else if (pathX[var6 - 1] == pathX[var6] && pathX[var6 + 1] < pathX[var6] && pathY[var6 - 1] < pathY[var6]) {
													arrowFrames[var6] = 5;
												}
												else if (pathX[var6 - 1] == pathX[var6] && pathX[var6 + 1] < pathX[var6] && pathY[var6 - 1] > pathY[var6]) {
													arrowFrames[var6] = 7;
												}
												else if (pathX[var6 - 1] < pathX[var6] && pathX[var6 + 1] == pathX[var6] && pathY[var6 + 1] < pathY[var6]) {
													arrowFrames[var6] = 1;
												}
												else if (pathX[var6 - 1] < pathX[var6] && pathX[var6 + 1] == pathX[var6] && pathY[var6 + 1] > pathY[var6]) {
													arrowFrames[var6] = 3;
												}
												else if (pathX[var6 - 1] > pathX[var6] && pathX[var6 + 1] == pathX[var6] && pathY[var6 + 1] < pathY[var6]) {
													arrowFrames[var6] = 7;
												}
												else if (pathX[var6 - 1] > pathX[var6] && pathX[var6 + 1] == pathX[var6] && pathY[var6 + 1] > pathY[var6]) {
													arrowFrames[var6] = 5;
												}
												else if (pathX[var6 - 1] < pathX[var6]) {
													arrowFrames[var6] = 2;
												}
												else if (pathX[var6 - 1] > pathX[var6]) {
													arrowFrames[var6] = 6;
												}
												else if (pathY[var6 - 1] < pathY[var6]) {
													arrowFrames[var6] = 4;
												}
												else if (pathY[var6 - 1] > pathY[var6]) {
													arrowFrames[var6] = 0;
												}
											}
										}
									}
									else {
										// No path - the cross will appear
										clearPath();
										crossVisible = true;
									}

									pathFinder.pathLog = "";
									pathFinder.pathLength = 0;
								}
								else {
									clearPath();
								}

								pathPending = false;
							}
						}

						// Action mode: the score slowly drains
						if (gameMode == 1) {
							if (scoreDecayTimer >= boardModel.decayIntervals[currentLevel]) {
								score -= 1;
								scoreDecayTimer = 0;
							}
							else {
								scoreDecayTimer++;
							}

							if (score <= 0) {
								score = 0;
							}
						}

						for (int var2 = 0; var2 < 100; var2++) {
							if (clearTimer[var2] > 0) {
								++clearTimer[var2];
								if (clearTimer[var2] >= blinkDivisor << 2) {
									clearTimer[var2] = 0;
									clearingColor[var2] = 0;
								}
							}
						}

						if (bonusPending > 0) {
							if (menuScrollY < 0) {
								menuScrollY += menuButtonSprite.getHeight() / 4;
							}

							bonusPending -= 2;
							score += 2;
						}
						else if (menuHoldTimer > 0) {
							--menuHoldTimer;
						}
						else if (menuScrollY > -menuButtonSprite.getHeight()) {
							menuScrollY -= menuButtonSprite.getHeight() / 4;
						}

						if (comboCount > 0) {
							--comboTimer;
							comboFrame = (comboStartDelay - comboTimer) / (comboStartDelay / 5);
							if (comboFrame > 4) {
								comboCount = 0;
							}
						}

						if (gameMode == 0) {
							progressBarHeight = progressSprite.getHeight() - (countSpecialCells() << 8) / ((cellsOnBoard << 8) / progressSprite.getHeight());
							if (progressBarHeight == progressSprite.getHeight()) {
								this.completeLevel();
							}
						}
						else {
							if (score < 0) {
								score = 0;
							}

							progressBarHeight = (score << 8) / ((boardModel.targetScores[currentLevel] << 8) / progressSprite.getHeight());
							if (progressBarHeight == progressSprite.getHeight()) {
								this.completeLevel();
							}
						}

						if (score <= 0 && gameMode == 1) {
							score = 0;
							this.gameOver();
						}

						// The game is lost when at most one free cell is left
						int cellFillCounter = 0;
						for (int var2 = 0; var2 < 100; var2++) {
							if (cellType[var2] == 0 && boardModel.cells[var2] > 0) {
								cellFillCounter++;
							}
						}
						if (cellFillCounter <= 1 && screenState == 14) {
							this.gameOver();
						}
						break;
					case 15:
						++endTimer;

						for (int var7 = 0; var7 < sparkleCount; var7++) {
							sparkleY[var7] += sparkleSpeed[var7];
							if (sparkleY[var7] > ScreenSize.height + (confettiSprite.getHeight() << 1)) {
								sparkleY[var7] = -confettiSprite.getHeight();
								sparkleType[var7] = randomInt(4);
								sparkleSpeed[var7] = 1 + randomInt(3);
							}
						}
						break;
					default:
						break;
				}

				this.repaint();
				lastFrameTime = System.currentTimeMillis();
			}
		}

	}

	// Taps on the bottom corners act as the soft keys
	private void handleEdgeTap(int edgeTapX, int edgeTapY) {
		if (edgeTapY > ScreenSize.height - (backImage.getHeight() << 1)) {
			if (edgeTapX < backImage.getWidth() << 1) {
				this.handleKey(-6);
			}
			else if (edgeTapX > ScreenSize.width - (backImage.getWidth() << 1)) {
				this.handleKey(-7);
			}
		}

	}

	protected final void pointerReleased(int touchendX, int touchendY) {
		System.out.println("POINTE RELEASED");
		switch (screenState) {
			case 8:
				touchActive = true;
				if (scrollOffset > 0) {
					scrollOffset = 0;
					scrollVelocity = 0;
				}

				if (scrollOffset < -(scrollMax - scrollViewHeight)) {
					scrollOffset = -(scrollMax - scrollViewHeight);
					scrollVelocity = 0;
				}
				break;
			default:
				break;
		}
		touchActive = true;
		keyReleased('1');
		keyReleased('2');
		keyReleased('3');
		keyReleased('4');
		keyReleased('5');
		keyReleased('6');
		keyReleased('7');
		keyReleased('8');
		keyReleased('9');
		keyReleased('0');
		keyReleased(-6);
		keyReleased(-7);

		resetKeys();
	}

	private int menuItemAt(int touchMoveX, int touchMoveY, String[] menuItems) {
		int var3 = ScreenSize.height - menuItems.length * (menuButtonSprite.getHeight() + 4) >> 1;
		int var4 = ScreenSize.width - menuButtonSprite.getWidth() >> 1;

		for (int var5 = 0; var5 < menuItems.length; var5++) {
			if (touchMoveX > var4 && touchMoveX < var4 + menuButtonSprite.getWidth() && touchMoveY > var3 + var5 * (menuButtonSprite.getHeight() + 2) && touchMoveY < var3 + (var5 + 1) * (menuButtonSprite.getHeight() + 2)) {
				return var5;
			}
		}

		return -9999;
	}

	protected final void pointerPressed(int touchStartX, int touchStartY) {
		resetKeys();
		int var3;
		int var4;
		int var5;
		int var6;
		int var7;
		switch (screenState) {
			case 1:
				this.handleEdgeTap(touchStartX, touchStartY);
				this.onMainMenuSelect(this.menuItemAt(touchStartX, touchStartY, mainMenuItems));
				break;
			case 2:
				this.handleEdgeTap(touchStartX, touchStartY);
				this.onModeSelect(this.menuItemAt(touchStartX, touchStartY, modeMenuItems));
				break;
			case 3:
				this.handleEdgeTap(touchStartX, touchStartY);
				this.onOptionSelect(this.menuItemAt(touchStartX, touchStartY, optionMenuItems));
				break;
			case 7:
				this.handleEdgeTap(touchStartX, touchStartY);
				break;
			case 8:
				this.handleEdgeTap(touchStartX, touchStartY);
				dragStartY = touchStartY;
				touchActive = false;
				break;
			case 9:
				this.handleEdgeTap(touchStartX, touchStartY);
				break;
			case 11:
				this.handleEdgeTap(touchStartX, touchStartY);
				var3 = cellSize / 4;
				var4 = ScreenSize.width - cellSize * 6 - var3 * 5 >> 1;
				var5 = ScreenSize.height - cellSize * 5 - (var3 << 2) >> 1;

				for (var6 = 0; var6 < 5; var6++) {
					for (var7 = 0; var7 < 6; var7++) {
						if (touchStartX > var4 + var7 * (cellSize + var3) && touchStartX < var4 + (var7 + 1) * (cellSize + var3) && touchStartY > var5 + var6 * (cellSize + var3) && touchStartY < var5 + (var6 + 1) * (cellSize + var3)) {
							selectedColumn = var7;
							selectedRow = var6;
							this.handleKey(KEY_NUM5);
						}
					}
				}
				break;
			case 13:
				this.handleEdgeTap(touchStartX, touchStartY);
				break;
			case 14:
				this.handleEdgeTap(touchStartX, touchStartY);

				for (var3 = 0; var3 < 10; ++var3) {
					for (var4 = 0; var4 < 10; ++var4) {
						if (touchStartX >= boardLeft + var4 * cellSize && touchStartX < boardLeft + (var4 + 1) * cellSize) {
							var5 = cellSize * var3 + boardTop;
							var6 = (var3 + 1) * cellSize + boardTop;
							if (touchStartY >= var5 && touchStartY < var6) {
								cursorCol = var4;
								cursorRow = var3;
								this.handleKey(KEY_NUM5);
							}
						}
					}
				}
				break;
			case 15:
				this.handleEdgeTap(touchStartX, touchStartY);
				break;
			case 16:
				this.handleEdgeTap(touchStartX, touchStartY);
				this.onPauseMenuSelect(this.menuItemAt(touchStartX, touchStartY, pauseMenuItems));
				break;
			case 18:
				this.handleEdgeTap(touchStartX, touchStartY);
				break;
			default:
				break;
		}

	}

	protected final void pointerDragged(int touchMoveX, int touchMoveY) {
		switch (screenState) {
			case 8:
				if (touchMoveY < dragStartY) {
					scrollVelocity = -(dragStartY - touchMoveY);
				}
				else {
					scrollVelocity = touchMoveY - dragStartY;
				}

				scrollOffset += scrollVelocity;
				dragStartY = touchMoveY;
				touchActive = false;
				break;
			default:
				break;
		}

	}

	protected final void keyPressed(int var1) {
		lastKeyCode = var1;
		lastGameAction = 9999;
		if (lastKeyCode != -6 && lastKeyCode != -7) {
			lastGameAction = getGameAction(lastKeyCode);
		}

		this.handleKey(var1);
	}

	private void handleKey(int var1) {
		int var2;

		// Diagonal keys only update the key state
		if (var1 == KEY_NUM9) {
			keyState |= GameCanvas.DOWN_PRESSED;
			keyState |= GameCanvas.RIGHT_PRESSED;
			keyState &= ~(GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED);
			return;
		}
		if (var1 == KEY_NUM3) {
			keyState |= GameCanvas.UP_PRESSED;
			keyState |= GameCanvas.RIGHT_PRESSED;
			keyState &= ~(GameCanvas.LEFT_PRESSED | GameCanvas.DOWN_PRESSED);
			return;
		}
		if (var1 == KEY_NUM7) {
			keyState |= GameCanvas.DOWN_PRESSED;
			keyState |= GameCanvas.LEFT_PRESSED;
			keyState &= ~(GameCanvas.UP_PRESSED | GameCanvas.RIGHT_PRESSED);
			return;
		}
		if (var1 == KEY_NUM1) {
			keyState |= GameCanvas.UP_PRESSED;
			keyState |= GameCanvas.LEFT_PRESSED;
			keyState &= ~(GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED);
			return;
		}
		if (var1 != KEY_NUM8 && lastGameAction != DOWN) {
			if (var1 != KEY_NUM2 && lastGameAction != UP) {
				if (var1 != KEY_NUM4 && lastGameAction != LEFT) {
					if (var1 != KEY_NUM6 && lastGameAction != RIGHT) {
						if (var1 == KEY_NUM5 || lastGameAction == FIRE) {
							keyState += GameCanvas.FIRE_PRESSED;

							int var4;
							int var5;
							switch (screenState) {
								case 1:
									this.onMainMenuSelect(mainMenuIndex);
									break;
								case 2:
									this.onModeSelect(modeMenuIndex);
									break;
								case 3:
									this.onOptionSelect(optionMenuIndex);
									break;
								case 11:
									currentLevel = selectedRow * 6 + selectedColumn + 1;
									var2 = -9999;
									if (gameMode == 0) {
										var2 = arcadeScores[selectedRow * 6 + selectedColumn];
									}
									else if (gameMode == 1) {
										var2 = actionScores[selectedRow * 6 + selectedColumn];
									}
									else if (gameMode == 2) {
										var2 = relaxScores[selectedRow * 6 + selectedColumn];
									}

									// only unlocked levels can be started
									if (var2 != -9999) {
										GameMidlet.soundPlayer.stopAll();
										screenState = 17;
										serviceRepaints();
										menuBackground = null;
										System.gc();
										loadGameImages();
										startLevel();
										GameMidlet.soundPlayer.play(1, -1);
									}

									break;
								case 14:
									if (pathStartX == -9999 && cellType[cursorRow * 10 + cursorCol] != 0 && pathActive == 0) {
										// select a zombie and build the path finding map
										pathStartX = cursorCol;
										pathStartY = cursorRow;

										for (var4 = 0; var4 < 10; var4++) {
											for (var5 = 0; var5 < 10; var5++) {
												if (boardModel.cells[var4 * 10 + var5] == 0 || cellType[var4 * 10 + var5] != 0) {
													pathGrid[var5][var4] = 1;
												}
												else {
													pathGrid[var5][var4] = 0;
												}
											}
										}

										System.out.println("generate path finding map");
									}
									else if (pathStartX != -9999 && cellType[cursorRow * 10 + cursorCol] == 0 && boardModel.cells[cursorRow * 10 + cursorCol] != 0) {
										// move the selected zombie to the free target cell
										clearPath();
										pathFinder.pathLength = 1;
										pathFinder.findPath(pathStartX, pathStartY, cursorCol, cursorRow);
										animX = pathStartX * cellSize;
										animY = pathStartY * cellSize;
										pathFinder.pathLength++;
										pathFinder.pathX[pathFinder.pathLength] = pathStartX;
										pathFinder.pathY[pathFinder.pathLength] = pathStartY;
										if (pathFinder.pathLog != "") {
											selectedCellType = cellType[pathStartY * 10 + pathStartX];
											cellType[pathStartY * 10 + pathStartX] = 0;
											pathStartX = -9999;
											pathStartY = -9999;
											selectedCellX = cursorCol;
											selectedCellY = cursorRow;
											pathActive = 1;
											pendingX = selectedCellX;
											pendingY = selectedCellY;
										}
										else {
											pathFinder.pathLength = 1;
										}
									}
									else if (pathStartX != -9999 && pathStartX == cursorCol && pathStartY == cursorRow) {
										// deselect
										pathStartX = -9999;
										pathStartY = -9999;
										clearPath();
										pathActive = 0;
									}
									break;
								case 16:
									this.onPauseMenuSelect(pauseMenuIndex);
									break;
								default:
									break;
							}

							return;
						}

						if (var1 == -6) {
							keyState |= 512;
							switch (screenState) {
								case 2:
									this.screenState = 1;
									break;
								case 3:
									this.screenState = 1;
									break;
								case 7:
									splashImage = null;
									System.gc();
									this.loadMenuBackground();
									this.screenState = 1;
									break;
								case 8:
									this.screenState = 1;
									break;
								case 11:
									this.screenState = 2;
									break;
								default:
									break;
							}
						}
						else if (var1 == -7) {
							keyState |= 1024;
							switch (screenState) {
								case 1:
								case 2:
								case 3:
									this.handleKey(KEY_NUM5);
									break;
								case 7:
									this.onOptionSelect(musicOptionIndex);
									splashImage = null;
									System.gc();
									this.loadMenuBackground();
									this.screenState = 1;
									break;
								case 9:
									screenState = 17;
									serviceRepaints();
									loseImage = null;
									System.gc();
									this.loadMenuBackground();
									this.screenState = 11;
									break;
								case 11:
									this.handleKey(KEY_NUM5);
									break;
								case 14:
									this.pauseMenuIndex = 0;
									this.screenState = 16;
									break;
								case 15:
									screenState = 17;
									serviceRepaints();
									confettiSprite = null;
									winImage = null;
									System.gc();
									if (currentLevel == 30) {
										String var6 = " \n ";
										if (gameMode == 0) {
											var6 = var6 + StringTable.lookup("ARCADE_COMPLETED");
										}
										else if (gameMode == 1) {
											var6 = var6 + StringTable.lookup("ACTION_COMPLETED");
										}
										else {
											var6 = var6 + StringTable.lookup("RELAX_COMPLETED");
										}

										var6 += " \n ";
										this.showMessage(var6);
									}
									else {
										this.loadGameImages();
										++currentLevel;
										this.startLevel();
									}
									break;
								case 18:
									screenState = 17;
									serviceRepaints();
									releaseImages();
									loadMenuBackground();
									GameMidlet.soundPlayer.stopAll();
									GameMidlet.soundPlayer.play(0, -1);
									this.screenState = 1;
									break;
								default:
									break;
							}
						}

						return;
					}

					keyState |= GameCanvas.RIGHT_PRESSED;
					keyState &= ~GameCanvas.LEFT_PRESSED;
					switch (this.screenState) {
						case 11:
							if (selectedColumn < 5) {
								++selectedColumn;
							}
							else {
								selectedColumn = 0;
							}
							break;
						case 14:
							if (cursorCol == 9) {
								cursorCol = 0;
							}
							else {
								++cursorCol;
							}

							this.schedulePath();
							crossVisible = false;
							break;
						default:
							break;
					}
				}
				else {
					keyState |= GameCanvas.LEFT_PRESSED;
					keyState &= ~GameCanvas.RIGHT_PRESSED;
					switch (this.screenState) {
						case 11:
							if (selectedColumn > 0) {
								--selectedColumn;
							}
							else {
								selectedColumn = 5;
							}
							break;
						case 14:
							if (cursorCol == 0) {
								cursorCol = 9;
							}
							else {
								--cursorCol;
							}

							this.schedulePath();
							crossVisible = false;
							break;
						default:
							break;
					}
				}
			}
			else {
				keyState |= GameCanvas.UP_PRESSED;
				switch (this.screenState) {
					case 1:
						if (mainMenuIndex > 0) {
							--mainMenuIndex;
						}
						else {
							mainMenuIndex = mainMenuItems.length - 1;
						}
						break;
					case 2:
						if (modeMenuIndex > 0) {
							--modeMenuIndex;
						}
						else {
							modeMenuIndex = modeMenuItems.length - 1;
						}
						break;
					case 3:
						if (optionMenuIndex > 0) {
							--optionMenuIndex;
						}
						else {
							optionMenuIndex = optionMenuItems.length - 1;
						}
						break;
					case 11:
						if (selectedRow > 0) {
							--selectedRow;
						}
						else {
							selectedRow = 4;
						}
						break;
					case 14:
						if (cursorRow == 0) {
							cursorRow = 9;
						}
						else {
							--cursorRow;
						}

						this.schedulePath();
						crossVisible = false;
						break;
					case 16:
						if (pauseMenuIndex > 0) {
							--pauseMenuIndex;
						}
						else {
							pauseMenuIndex = pauseMenuItems.length - 1;
						}
						break;
					default:
						break;
				}
			}
		}
		else {
			keyState |= GameCanvas.DOWN_PRESSED;
			switch (this.screenState) {
				case 1:
					if (mainMenuIndex < mainMenuItems.length - 1) {
						++mainMenuIndex;
					}
					else {
						mainMenuIndex = 0;
					}
					break;
				case 2:
					if (modeMenuIndex < modeMenuItems.length - 1) {
						++modeMenuIndex;
					}
					else {
						modeMenuIndex = 0;
					}
					break;
				case 3:
					if (optionMenuIndex < optionMenuItems.length - 1) {
						++optionMenuIndex;
					}
					else {
						optionMenuIndex = 0;
					}
					break;
				case 11:
					if (selectedRow < 4) {
						++selectedRow;
					}
					else {
						selectedRow = 0;
					}
					break;
				case 14:
					if (cursorRow == 9) {
						cursorRow = 0;
					}
					else {
						++cursorRow;
					}

					this.schedulePath();
					crossVisible = false;
					break;
				case 16:
					if (pauseMenuIndex < pauseMenuItems.length - 1) {
						++pauseMenuIndex;
					}
					else {
						pauseMenuIndex = 0;
					}
					break;
				default:
					break;
			}
		}

	}

	private static void resetKeys() {
		lastKeyCode = 9999;
		lastGameAction = 9999;
	}

	protected final void keyReleased(int var1) {
		try {
			lastGameAction = 9999;
			if (-6 != var1 && -7 != var1) {
				lastGameAction = this.getGameAction(var1);
			}

			if (var1 == KEY_NUM9) {
				keyState &= ~(GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED);
				return;
			}

			if (var1 == KEY_NUM3) {
				keyState &= ~(GameCanvas.UP_PRESSED | GameCanvas.RIGHT_PRESSED);
				return;
			}

			if (var1 == KEY_NUM7) {
				keyState &= ~(GameCanvas.LEFT_PRESSED | GameCanvas.DOWN_PRESSED);
				return;
			}

			if (var1 == KEY_NUM1) {
				keyState &= ~(GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED);
				return;
			}

			if (var1 == KEY_NUM8 || lastGameAction == DOWN) {
				keyState &= ~GameCanvas.DOWN_PRESSED;
				return;
			}

			if (var1 == KEY_NUM2 || lastGameAction == UP) {
				keyState &= ~GameCanvas.UP_PRESSED;
				return;
			}

			if (var1 == KEY_NUM4 || lastGameAction == LEFT) {
				keyState &= ~GameCanvas.LEFT_PRESSED;
				return;
			}

			if (var1 == KEY_NUM6 || lastGameAction == RIGHT) {
				keyState &= ~GameCanvas.RIGHT_PRESSED;
				return;
			}

			if (var1 == KEY_NUM0) {
				return;
			}

			if (var1 == KEY_NUM5 || lastGameAction == FIRE) {
				keyState &= ~GameCanvas.FIRE_PRESSED;
				return;
			}

			if (var1 == KEY_POUND) {
				return;
			}

			if (var1 == KEY_STAR) {
				return;
			}

			if (var1 == -6) {
				return;
			}

			if (var1 == -7) {
				return;
			}
		}
		catch (Exception var3) {
			System.out.println("keys released error: " + var3);
		}

	}
}
