/*
 * Runs a colour-matching board game on a full-screen MIDP canvas with a 10×10 grid. The player
 * selects a zombie, then a free floor cell, and the zombie walks the route that PathFinder
 * returns; a line of three or more of one colour is cleared, and after a move that clears nothing
 * a wave of new zombies rises. One background thread (run) ticks at most every 35 ms, updates
 * whatever screenState names and calls repaint, while paint draws the same screenState. Key and
 * pointer callbacks all go through handleKey, which changes screenState, menu indices, the cursor
 * and the selected zombie. The board lives in static 100-entry arrays indexed row*10+col, which
 * the tick loop, the match code (checkMatch, clearMatchedType, applyClearBonus) and drawBoard all
 * share, with boardModel.cells giving the floor under each cell.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Extends plain Canvas, not GameCanvas, but borrows the GameCanvas key-bit constants to build its
 * own keyState mask from keyPressed and keyReleased.
 */
final class ZombieGameCanvas
		extends Canvas
		implements Runnable {

	// Number of zombies cleared so far in the current game
	private static int clearedCount = 0;

	/*
	 * Board arrays, index = row * 10 + col.
	 *
	 *   cellType[i]      - occupant: 0 = empty, 1..6 = zombie colour, 7/8 = bonus
	 *   cellFacing[i]    - facing direction frame offset of the zombie
	 *   clearingColor[i] - non-zero while the cell plays its death animation; stores the colour
	 *   tileVariant[i]   - random floor tile variant
	 *   clearTimer[i]    - tick counter driving the death animation
	 *   pendingSpawn[i]  - colour of a zombie about to rise; 0 = nothing pending
	 */
	private static int[] cellType;
	private static int[] cellFacing;
	private static int[] clearingColor;
	private static int[] tileVariant;
	private static int[] clearTimer;
	private static int[] pendingSpawn;

	// Path arrows shown on the board
	private static int[] pathX;
	/**
	 * Parallel to pathX. Both hold the previewed route cell by cell, and the first -9999 entry
	 * ends the list for drawBoard and for the arrow-frame loop.
	 */
	private static int[] pathY;

	private static int[] matchFlag;
	private static int[] spareFlags;
	private static int[] spareMarks;

	public String[] messages = new String[13];   // UI message/label strings

	/**
	 * Cursor cell on the board, 0..9 in each axis; the arrow keys wrap it from one edge to the
	 * other.
	 */
	private static int cursorCol;
	private static int cursorRow;           // keyboard cursor position
	/**
	 * Points shown on the score button. Earned points go to bonusPending first and are moved
	 * across here two per tick.
	 */
	private static int score;
	/**
	 * Points earned but not yet shown. The tick loop moves two per tick into score, and
	 * completeLevel and gameOver add whatever is left in one step.
	 */
	private static int bonusPending;
	private static int specialCellsAtStart; // special tile weight at level start (mode 0)

	// Path finding map: 0 = walkable, 1 = blocked
	public static int[][] pathGrid = new int[10][10];

	/**
	 * Pixels the walking zombie moves per movement step. startLevel sets it to cellSize/6, so one
	 * cell takes about six steps, which is twelve ticks, because movement runs only on even ticks.
	 */
	private static int animSpeed = 3;
	/**
	 * While true, the rising phase rechecks the last walk's destination for a line, since a zombie
	 * that has just risen can complete one there.
	 */
	private static boolean allowPendingSwap = true;
	/**
	 * Shows the cross on the cursor cell when the path preview finds no route; any cursor move
	 * hides it again.
	 */
	private boolean crossVisible = false;
	private boolean pathPending = false;
	/**
	 * Countdown in ticks before the path preview is computed. schedulePath sets it to 10 on each
	 * cursor move, so only the cell where the cursor comes to rest gets a path search.
	 */
	private int pathTimer = 0;
	/**
	 * Only the first pair is used: checkMatch stores the bonus cell index and the colour there,
	 * and clearMatchedType removes that bonus cell.
	 */
	private static int[][] matchTarget = new int[6][2];  // bonus match result pairs
	private static String assetPath = ""; // resource asset directory
	/**
	 * The constructor sets this to 0. The same entry sits one place lower in pauseMenuItems, after
	 * CONTINUE, which is why onOptionSelect writes index + 1 there.
	 */
	private int musicOptionIndex = -9999;
	private int vibrationOptionIndex = -1;
	public TextLayout textLayout = new TextLayout();
	private Grid menuScreen;
	/**
	 * Holds the per-level layout: cells[i] is 0 where there is no floor, 1 for plain floor and 2
	 * or 3 for special tiles, which drop by one each time a zombie is cleared on them.
	 */
	private Config boardModel = new Config();
	/**
	 * Shared route finder. It reads pathGrid, and this class reads the route from pathX/pathY
	 * counting down from pathLength, treating a non-empty pathLog as success.
	 */
	private static PathFinder pathFinder;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Chooses what paint draws and what the tick loop updates: 1 main menu, 2 mode menu, 3
	 * options, 4 splash, 5 and 6 logos, 7 sound prompt, 8 instructions, 9 game over, 11 level
	 * grid, 14 playing, 15 level won, 16 paused, 17 loading, 18 final message.
	 */
	public int screenState = 5;
	/**
	 * Set when completeLevel stores a new arcade best. The score menu entry adds the arcade total
	 * only while this is set and the total qualifies.
	 */
	public boolean scoreChanged = true;

	// Confetti on the level complete screen
	private int sparkleCount = 40;
	/**
	 * Forty confetti pieces, one per array index. Each starts above the screen, falls sparkleSpeed
	 * pixels per tick, and once it is below the screen it goes back to the top with a new type and
	 * speed.
	 */
	private int[] sparkleX = new int[sparkleCount];
	private int[] sparkleY = new int[sparkleCount];
	private int[] sparkleSpeed = new int[sparkleCount];
	private int[] sparklePhase = new int[sparkleCount];
	private int[] sparkleType = new int[sparkleCount];

	// Glyph tables handed to the bitmap font
	private static short[] glyphOffsets;
	private static byte[] glyphAdvances;
	private static short[] glyphPositions;
	/**
	 * Running sums of glyph widths and of glyph advances, built up by the constructor's table
	 * loop.
	 */
	private static int glyphOffsetTotal;
	private static int glyphAdvanceTotal;

	public BitmapFont fontProvider;
	/**
	 * Saves all per-level scores under record name B when a level ends, and loads them in the
	 * constructor if that record exists.
	 */
	private SaveManager saveManager;
	/**
	 * Pixel width passed to textLayout.wrapText and then to drawLines, so the lines are drawn at
	 * the width they were wrapped for.
	 */
	private int textWrapWidth;
	private static String instructionText;
	private static Vector textLines;
	/**
	 * Height of the wrapped instruction text less two lines. The scroll offset is held between 0
	 * and -(scrollMax - scrollViewHeight), so a text shorter than the view cannot scroll past its
	 * top.
	 */
	private int scrollMax;
	private int scrollViewHeight;
	private int gameMode;               // active game mode: 0=arcade, 1=action, 2=relax
	private int movesMade;              // moves made in the current game (drives spawn ramp)
	/**
	 * Column of the selected zombie, or -9999 when no zombie is selected; pathStartY is set and
	 * cleared together with it.
	 */
	private int pathStartX;
	private int pathStartY;             // grid cell of currently selected zombie
	/**
	 * The path preview also sets this to 1 so that drawBoard shows the arrows; a new zombie can be
	 * selected only while it is 0.
	 */
	private int pathActive;             // 1 while a zombie is travelling to its destination
	/**
	 * Starts the rising phase. It is set after a walk that made no line, or that left the board
	 * empty.
	 */
	private boolean risePending = false;
	/**
	 * Also chooses the zombieBornSprite frame for each rising zombie. When it reaches 3, the
	 * pending zombies take their cells.
	 */
	private int pendingTicks;           // 0..2 timer used for the zombie rising animation

	public boolean musicOn = false;
	private boolean vibrationOn = true;

	private int currentLevel = 1;           // current level number (1–30)

	// Per-mode score records
	public int arcadeTotal;
	/**
	 * Sums of the positive per-level scores for each mode, recomputed by updateTotals.
	 */
	public int actionTotal;
	public int relaxTotal;

	public int margin = 10;             // UI layout margin in pixels

	// Per-level best score arrays (length = number of levels)
	public int[] arcadeScores;
	/**
	 * Each entry is -9999 while the level is locked, 0 once it is unlocked but has no score, and
	 * otherwise the best score. Only values above 0 count toward the totals.
	 */
	public int[] actionScores;
	public int[] relaxScores;

	/**
	 * Counts ticks on the logo and splash screens. After transitionDelay ticks (50, so at least
	 * 1.75 s at 35 ms per tick) the screen moves on.
	 */
	private int transitionTimer = 0;            // tick counter for screen transitions
	private int transitionDelay = 50;
	/**
	 * Both offsets are computed by loadGameImages to centre the 10×10 board and are clamped at 0,
	 * so a board larger than the screen is pinned to the top-left.
	 */
	private int boardLeft = 0;                  // left pixel offset of the game board
	private int boardTop = 0;                   // top  pixel offset of the game board
	/**
	 * Starting zombies take colours 1..spawnRange-1, while rising zombies take 1..spawnRange. With
	 * spawnRange 4 on levels 1-10, the board starts with three colours and rising zombies can
	 * bring in a fourth.
	 */
	private static int spawnRange = 6;          // number of zombie colours on the level + 1

	private Image menuBackground;
	private Image logoImage;   // first intro logo
	private Image secondLogoImage;  // second intro logo
	private Image splashImage;  // title splash screen image

	private Image progressImage;
	/**
	 * Frame 1 is the empty bar and frame 0 the full bar. drawBoard paints frame 0 clipped to the
	 * lowest progressBarHeight pixels.
	 */
	private Sprite progressSprite; // score-progress bar

	private Image fontImage;
	private Image frameImage;
	/**
	 * A 3×3 grid of frame pieces: corners are frames 0, 2, 6 and 8 and edges are 1, 3, 5 and 7.
	 * drawFrame fills the centre with a plain colour instead of frame 4.
	 */
	private Sprite frameSprite;
	private Image multiplierImage;
	/**
	 * Frame 0 is shown when there is no combo and frame comboFrame+1 while a combo runs.
	 */
	private Sprite multiplierSprite;
	private Image dirtImage;
	/**
	 * Drawn on cells with no floor; tileVariant chooses between its two frames.
	 */
	private Sprite dirtSprite;
	private Image shadowImage;
	private Sprite shadowSprite;
	private Image environmentImage; // game background
	private Image backImage;

	private Image yesNoImage;
	private Sprite yesNoSprite;  // Yes/No softkey sprite

	private Image menuButtonImage;
	/**
	 * Frame 0 is the highlighted button and frame 1 the normal one; drawButton chooses between
	 * them.
	 */
	public Sprite menuButtonSprite;

	private String[] mainMenuItems;
	private int mainMenuIndex = 0;
	private String[] pauseMenuItems;
	private int pauseMenuIndex = 0;
	private String[] modeMenuItems;
	private int modeMenuIndex = 0;
	private String[] optionMenuItems;
	private int optionMenuIndex = 0;
	/**
	 * Pixel size of one board cell, taken as a quarter of land.png's width. The board, the level
	 * grid and the walking animation are all laid out in multiples of it.
	 */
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
	/**
	 * 24 frames: four facing frames for each of six colours, so colour c starts at frame (c-1)*4.
	 */
	private static Sprite zombieSprite;
	/**
	 * Four frames for each colour, stepped through by clearTimer/blinkDivisor while a cell plays
	 * its death animation.
	 */
	private static Sprite zombieDeadSprite;
	private static Sprite landSprite;
	private static Sprite selectorSprite;
	/**
	 * 18 frames: three rising frames for each of six colours, chosen by (colour-1)*3 +
	 * pendingTicks.
	 */
	private static Sprite zombieBornSprite;
	/**
	 * Eight arrow frames. The even frames are straight arrows and the odd frames are corners,
	 * chosen per step in arrowFrames.
	 */
	private static Sprite arrowSprite;
	/**
	 * Eight frames: four facing frames for each of the two bonus types 7 and 8.
	 */
	private static Sprite bonusSprite;

	private Image grassImage;
	private Image winImage;
	private Image loseImage;
	private Image confettiImage;
	private Sprite confettiSprite;

	// Vertical sprite offsets depending on the screen size
	private int zombieOffsetY = 0;
	private int bornOffsetY = 0;
	/**
	 * Stage 0..4 of the current combo's countdown, shown through multiplierSprite. Once it goes
	 * past 4 the combo ends.
	 */
	private int comboFrame = 6;
	private int progressBarHeight = 0;
	private int shadowOffsetY;

	private static int scrollStep = 2;    // friction deceleration step per tick
	/**
	 * 0 shows the top of the instruction text, and negative values move the text up.
	 */
	private int scrollOffset = 0;
	/**
	 * False while a finger is on the screen. The tick loop then skips the inertia step, so the
	 * text follows the drag directly.
	 */
	private static boolean touchReleased = true;
	private static int dragStartY = 0;
	/**
	 * Signed pixels per tick. Key presses set it to ±4, drags set it to the finger's last
	 * movement, and each tick while the screen is not touched brings it scrollStep closer to 0.
	 */
	private static int scrollVelocity = 0;

	// Zombie travelling along the path
	private static int animX = -9999;
	private static int animY = -9999;
	/**
	 * Destination cell of the current walk. The walker's type is written there when it arrives.
	 */
	private static int targetCellX = -9999;
	private static int targetCellY = -9999;
	/**
	 * Type (1..8) of the walking piece. Its start cell is emptied while it walks and it is written
	 * back only at the destination.
	 */
	private static int movingType = -9999;
	/**
	 * Destination of the last walk, kept after the walk ends so that the rising phase can recheck
	 * it for a line.
	 */
	private static int pendingX = -9999;
	private static int pendingY = -9999;
	/**
	 * Arrow frame for each step of the previewed route, filled when the preview is built.
	 */
	private static int[] arrowFrames = new int[100];

	/**
	 * Cursor on the 6-column × 5-row level grid. The level number is row*6 + col + 1.
	 */
	private int selectedColumn = 0;
	private int selectedRow = 0;
	private String winText;
	private int textTop;
	private int textLeft;
	private int textWidth;
	private int textHeight;
	/**
	 * Ticks since the win or game-over screen opened; the text box appears once this passes 50.
	 */
	private int endTimer = 0;
	/**
	 * Alternates between 1 and 0 on each movement step and is added across the walking direction,
	 * which gives the walking zombie a one-pixel sway.
	 */
	private static int bobOffset = 1;
	private static int bobDirection = 1;
	/**
	 * Facing of the walker: 1 moving right, 0 moving left, 3 moving down, 2 moving up. The frame
	 * used is (type-1)*4 plus this value.
	 */
	private static int animFrameOffset = 1;
	/**
	 * Pixels covered so far in the current step, from 0 up to cellSize.
	 */
	private static int animProgress;
	/**
	 * Number of scoring moves in the current chain. applyClearBonus multiplies each clear's points
	 * by it.
	 */
	private int comboCount = 0;
	private int comboTimer = 0;
	/**
	 * Length of the combo in ticks, set by advanceCombo: 300 - 10×comboCount up to the tenth step,
	 * and 200 after that.
	 */
	private int comboStartDelay = 160;
	private int comboBaseDelay = 300;
	/**
	 * Top edge of the score button. At -height it is hidden above the screen; it slides down a
	 * quarter of its height per tick while bonus points are counted, and back up once the hold
	 * time is over.
	 */
	private int scoreButtonY;
	private int scoreButtonHoldTimer;
	private Thread gameThread;
	/**
	 * Time the last tick ended; the next tick waits until at least 35 ms after it.
	 */
	public static long lastFrameTime;
	/**
	 * Copied from keyState at the start of each tick, so that a held up or down key keeps the
	 * instructions scrolling.
	 */
	private boolean upPressed;
	private boolean downPressed;
	private static Random random = new Random();
	/**
	 * Advances every second tick through selectorFrameCount frames, which animates the cursor.
	 */
	private int selectorFrame = 0;
	private int selectorFrameCount = 4;
	/**
	 * Goes back to 0 after 9999; the tick loop uses it only for the every-2nd and every-3rd tick
	 * timings.
	 */
	private int tickCounter = 0;
	private int scoreDecayTimer = 0;
	/**
	 * clearTimer runs from 1 to 15, so clearTimer/4 gives death frames 0..3 before the animation
	 * ends at 16.
	 */
	private int blinkDivisor = 4;           // death animation speed
	/**
	 * 9999 means no game action. keyPressed and keyReleased set it, and handleKey reads it
	 * together with the key code.
	 */
	private static int lastGameAction = 9999;
	/**
	 * Bitmask of held directions and fire, using the GameCanvas bit constants plus 512 and 1024
	 * for the left and right softkeys.
	 */
	private static int keyState = 0;
	private static int lastKeyCode = 0;  // last raw key code seen by canvas

	/**
	 * Starts the tick thread first; run does nothing until this canvas is the current display, and
	 * paint starts on screenState 5, the first logo.
	 */
	public ZombieGameCanvas() {
		super.setFullScreenMode(true);
		gameThread = new Thread(this);
		gameThread.start();
		System.gc();

		ScreenSize.width     = getWidth();
		ScreenSize.height    = getHeight();
		// Vertical sprite offsets are chosen per screen size. Screens 176 wide, 320-wide screens
		// up to 240 high, and 128-wide screens switch CharTables to the upper tables; 480×696,
		// 480×800 and 360-wide screens switch to the symbol tables; other sizes leave CharTables
		// unchanged.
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
			secondLogoImage = Image.createImage(assetPath + "/p.png");
			System.out.println("4");
			fontImage = Image.createImage(assetPath + "/sahara_font.png");
			System.out.println("5");
			backImage = Image.createImage(assetPath + "/back.png");
			yesNoImage = Image.createImage(assetPath + "/yes_no.png");
			yesNoSprite = new Sprite(yesNoImage, yesNoImage.getWidth() >> 1, yesNoImage.getHeight());
			// Each sprite holds the image it was built from, so the image field is cleared
			// straight after the sprite is made, here and in the loaders below.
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
			// land.png holds four square tiles side by side, so a quarter of its width is both the
			// tile size and the cell size of the board.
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
		// Music is entry 0 of optionMenuItems and entry 1 of pauseMenuItems, and onOptionSelect
		// rewrites both labels together.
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

		// Every glyph but the last advances by its width plus 2 spacing pixels. glyphOffsets gets
		// the running sum of widths and glyphPositions the running sum of advances. With widths 5,
		// 3, 4: offsets are 0, 5, 8; advances 7, 5, 4; positions 0, 7, 12.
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

		// initArrays must come before the load, so that the score arrays exist when a saved game
		// is read into this canvas.
		initArrays();

		saveManager = new SaveManager();
		if (SaveManager.canLoadGame("B")) {
			GameMidlet.gameCanvas = this; // the load writes into the canvas through GameMidlet
			saveManager.loadGame("B");
		}

	}

	/**
	 * Starts music when the canvas is shown: track 1 while playing or paused, and track 0 on every
	 * other screen.
	 */
	protected final void showNotify() {
		if (screenState != 14 && screenState != 16) {
			GameMidlet.soundPlayer.play(0, -1);
		}
		else {
			GameMidlet.soundPlayer.play(1, -1);
		}
	}

	/**
	 * Stops all sound when the canvas is hidden. During play it also sends the right softkey,
	 * which opens the pause menu.
	 */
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
			// Only positive entries are added, so unscored levels (0) add nothing either.
			if (arcadeScores[level] > 0) {
				total += arcadeScores[level];
			}
			String line = "score " + level + " : " + arcadeScores[level];
			System.out.println(line);
		}

		return total;
	}

	/**
	 * Loads the play-screen images and works out the board offsets. It runs every time a level
	 * starts, because releaseImages drops these images whenever a level ends.
	 */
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
			// The plain selector image is loaded again after its sprite is built; drawBoard draws
			// it over the selected zombie's cell.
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
			// The >> is applied after the subtraction, so the whole free height is halved. Height
			// 320, menu image 40 and cellSize 24 give (320 - 40 - 240) >> 1 = 20.
			boardTop = (ScreenSize.height - menuImage.getHeight() - 10 * cellSize >> 1);

			if (boardTop < 0) {
				boardTop = 0;
			}

			// With width 240 and cellSize 24 the board fills the width exactly and boardLeft is 0.
			boardLeft = (ScreenSize.width - 10 * cellSize >> 1);
			System.out.println("leftoffset = " + boardLeft);

			if (boardLeft < 0) {
				boardLeft = 0;
			}

			System.out.println("leftoffset = " + boardLeft);
		}
		catch (Exception error) {
			logMessage("Error load game : " + error);
		}
	}

	private void loadWinImages() {
		try {
			System.out.println("load win 1");
			confettiImage = Image.createImage(assetPath + "/confettes.png");
			// 28 confetti frames: seven animation frames for each of four piece types.
			confettiSprite = new Sprite(confettiImage, confettiImage.getWidth() / 28, confettiImage.getHeight());
			confettiImage = null;
			System.gc();
			System.out.println("load win 2");
			winImage = Image.createImage(assetPath + "/win.png");
			System.out.println("load win 3");
		}
		catch (Exception error) {
			logMessage("Error load win : " + error);
		}
	}

	/**
	 * Returns 0 if the button sprite failed to load.
	 */
	public final int getMenuButtonHeight() {
		return menuButtonSprite != null ? menuButtonSprite.getHeight() : 0;
	}

	/**
	 * Drops the play-screen sprites and images so that the win, lose or menu images can be loaded
	 * in their place. landSprite and frameSprite stay, because the level grid and the text boxes
	 * still draw them.
	 */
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

	/**
	 * Fills the inside with a flat colour, tiles the top and bottom edges and then the side edges
	 * in whole sprite steps, and paints the four corners last. With width 100 and 16-pixel pieces,
	 * six edge tiles cover 0..96 and the right corner at 84..100 covers the rest.
	 */
	private void drawFrame(int x, int y, int width, int height, Graphics g) {
		g.setColor(0x6C5C54);
		g.fillRect(x + frameSprite.getWidth(), y + frameSprite.getHeight(), width - (frameSprite.getWidth() << 1), height - (frameSprite.getHeight() << 1));

		int i;
		for (i = 0; i < width / frameSprite.getWidth(); i++) {
			frameSprite.setFrame(1);
			frameSprite.setPosition(x + i * frameSprite.getWidth(), y);
			frameSprite.paint(g);
			frameSprite.setFrame(7);
			frameSprite.setPosition(x + i * frameSprite.getWidth(), y + height - frameSprite.getHeight());
			frameSprite.paint(g);
		}

		for (i = 0; i < height / frameSprite.getHeight(); i++) {
			frameSprite.setFrame(3);
			frameSprite.setPosition(x, y + i * frameSprite.getHeight());
			frameSprite.paint(g);
			frameSprite.setFrame(5);
			frameSprite.setPosition(x + width - frameSprite.getWidth(), y + i * frameSprite.getHeight());
			frameSprite.paint(g);
		}

		frameSprite.setFrame(0);
		frameSprite.setPosition(x, y);
		frameSprite.paint(g);
		frameSprite.setFrame(2);
		frameSprite.setPosition(x + width - frameSprite.getWidth(), y);
		frameSprite.paint(g);
		frameSprite.setFrame(6);
		frameSprite.setPosition(x, y + height - frameSprite.getHeight());
		frameSprite.paint(g);
		frameSprite.setFrame(8);
		frameSprite.setPosition(x + width - frameSprite.getWidth(), y + height - frameSprite.getHeight());
		frameSprite.paint(g);
	}

	private void drawSplash(Graphics g) {
		g.drawImage(splashImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void drawMenuBackground(Graphics g) {
		g.drawImage(menuBackground, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Allocates the per-level score arrays and every 100-cell board array. All levels start locked
	 * at -9999 except the first in each mode.
	 */
	private void initArrays() {
		arcadeScores = new int[Config.levelCount];
		actionScores = new int[Config.levelCount];
		relaxScores = new int[Config.levelCount];
		tileVariant = new int[100];

		for (int i = 0; i < 100; i++) {
			// Values 0..2. drawBoard only tells 0 apart from the others, so about one cell in
			// three uses the other floor frame.
			tileVariant[i] = randomInt(3);
		}

		for (int level = 0; level < Config.levelCount; level++) {
			arcadeScores[level] = -9999;
			actionScores[level] = -9999;
			relaxScores[level] = -9999;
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
		cellFacing = new int[100];

		// Marks the bonus-match slots as empty.
		for (int i = 0; i < 6; i++) {
			matchTarget[i][0] = -9999;
		}

	}

	/**
	 * Called after every cursor move during play. It removes the old arrows and, if a zombie is
	 * selected, restarts the 10-tick countdown for the path preview.
	 */
	private void schedulePath() {
		clearPath();
		if (pathStartX != -9999) {
			pathTimer = 10;
			pathPending = true;
		}
	}

	/**
	 * Filling both arrays with -9999 leaves the route empty, because readers stop at the first
	 * -9999.
	 */
	private static void clearPath() {
		for (int i = 0; i < 100; i++) {
			pathX[i] = -9999;
			pathY[i] = -9999;
		}

	}

	/**
	 * Runs when a game mode is chosen. It empties the board, the death animations and the
	 * selection; the level grid then sets currentLevel before the level starts.
	 */
	private void resetLevelState() {
		currentLevel = 1;
		movesMade = 0;
		pathStartX = -9999;
		pathStartY = -9999;
		pathActive = 0;
		clearPath();

		int i;
		for (i = 0; i < 100; i++) {
			clearingColor[i] = 0;
			clearTimer[i] = 0;
			matchFlag[i] = 0;
			spareFlags[i] = 0;
			spareMarks[i] = 0;
		}

		clearedCount = 0;

		for (i = 0; i < 100; i++) {
			cellType[i] = 0;
			pendingSpawn[i] = 0;
		}

		risePending = false;
		pendingTicks = 0;
	}

	/**
	 * Turns every special tile into plain floor. Action and relax modes use it, since their goal
	 * is the score and not clearing tiles.
	 */
	private void clampCellStates() {
		for (int i = 0; i < 100; i++) {
			if (boardModel.cells[i] > 1) {
				boardModel.cells[i] = 1;
			}
		}

	}

	/**
	 * Counts how many clears the special tiles still need: a 2-tile needs one and a 3-tile needs
	 * two, because each clear lowers a tile by one. Two 2-tiles and one 3-tile give 4.
	 */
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

	/**
	 * Marks random empty floor cells with the colour of a zombie about to rise. The request is
	 * first capped at the number of empty floor cells.
	 */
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

				// Gives colours 1..spawnRange, one more than the starting zombies can have.
				pendingSpawn[cell] = randomInt(spawnRange) + 1;
				placedZombies++;
			}
		}

	}

	/**
	 * Recomputes the three per-mode totals from the positive level scores.
	 */
	private void updateTotals() {
		arcadeTotal = 0;
		actionTotal = 0;
		relaxTotal = 0;

		for (int level = 0; level < Config.levelCount; level++) {
			if (arcadeScores[level] > 0) {
				arcadeTotal += arcadeScores[level];
			}

			if (actionScores[level] > 0) {
				actionTotal += actionScores[level];
			}

			if (relaxScores[level] > 0) {
				relaxTotal += relaxScores[level];
			}
		}

		System.out.println("arcadeRecord :" + arcadeTotal);
		System.out.println("actionRecord :" + actionTotal);
		System.out.println("relaxRecord :" + relaxTotal);
	}

	/**
	 * Sets the colour count for the level, loads its layout, sets the mode's starting score,
	 * places the starting zombies and an equal number of pending ones, then switches to play.
	 */
	private void startLevel() {
		// Levels 1-10: 4, 11-20: 5, 21-30: 6
		if (currentLevel < 11) {
			// Levels 1-10 give starting colours 1..3, levels 11-20 give 1..4, and levels 21-30
			// give 1..5.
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
			specialCellsAtStart = countSpecialCells();
		}
		else if (gameMode == 1) {
			// Action: start with half of the target score.
			clampCellStates();
			// Action mode starts at half the target: a target of 1000 gives 500, and the score
			// then drains over time.
			score = boardModel.targetScores[level] >> 1;
		}
		else if (gameMode == 2) {
			clampCellStates();
		}

		for (int i = 0; i < 100; i++) {
			cellType[i] = 0;
			pendingSpawn[i] = 0;
		}
		// Place the starting zombies at random free cells.
		int zombieToPlace = boardModel.zombieCounts[level];
		int zombieCounter = 0;
		while (zombieCounter < zombieToPlace) {
			int arrayCounter = randomInt(100);
			if (boardModel.cells[arrayCounter] != 0 && cellType[arrayCounter] == 0) {
				// Only cells with floor are used, and the loop retries random cells until the
				// requested count is placed.
				cellType[arrayCounter] = (randomInt(spawnRange - 1)) + 1;
				cellFacing[arrayCounter] = randomInt(3);
				zombieCounter++;
			}
		}
		// The next wave is marked at once and is drawn rising until the first move that clears
		// nothing.
		scheduleSpawns(boardModel.zombieCounts[level]);
		cursorCol = 6;
		cursorRow = 6;
		// Score button starts above the screen and slides down.
		scoreButtonY = -menuButtonSprite.getHeight();
		if (gameMode == 1) {
			score = boardModel.targetScores[currentLevel] >> 1; // half of the target to start
		}
		screenState = 14;
		// For example, cellSize 24 gives 4 pixels per step, so one cell takes six steps.
		animSpeed = cellSize / 6; // scale animation speed to screen density
	}

	/**
	 * Acts on a main-menu entry; -9999 from a tap that hit no button matches no case. Entry 2
	 * wraps the instructions to the space inside the frame and margins. Entry 3 opens the midlet's
	 * menu screen and adds the arcade total first if it qualifies and has changed.
	 */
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
				// Two lines are taken off the wrapped height, the same adjustment used for the win
				// text box.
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

	/**
	 * Entry 0 resumes play and the last entry goes back to the main menu. The entries in between
	 * map to option index - 1, because the pause list has CONTINUE first; -9999 therefore becomes
	 * -10000 and matches no option.
	 */
	private void onPauseMenuSelect(int index) {
		pauseMenuIndex = index;
		if (index == 0) {
			screenState = 14;
		}
		else if (index == pauseMenuItems.length - 1) {
			// Shows LOADING before the slow image swap: serviceRepaints paints state 17 before the
			// images are released and the menu background is loaded.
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

	/**
	 * Each mode clears the board state, sets gameMode and opens the level grid; any other index
	 * does nothing.
	 */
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

	/**
	 * Toggles the chosen option and rewrites its label in both the option list and the pause list.
	 * Turning music on plays track 1 while paused and track 0 elsewhere.
	 */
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

	/**
	 * Frame 1 of the softkey sprite, drawn in the bottom-right corner.
	 */
	private void drawBackButton(Graphics g) {
		yesNoSprite.setFrame(1);
		yesNoSprite.setPosition(ScreenSize.width - yesNoSprite.getWidth(), ScreenSize.height - yesNoSprite.getHeight());
		yesNoSprite.paint(g);
	}

	private void drawBottomBar(Graphics g) {
		g.drawImage(backImage, 0, ScreenSize.height - backImage.getHeight(), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Adds any points still pending and shows LOADING while the play images are swapped for the
	 * win images. It then stores the best score at index currentLevel-1 (levels count from 1) and
	 * unlocks the next level at index currentLevel if it is still locked. Last, it saves, lays out
	 * the win text and starts the confetti.
	 */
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
		saveManager.saveGame("B");
		bonusPending = 0;
		scoreButtonY = -menuButtonSprite.getHeight();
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
		// The box height is the text height plus a frame border top and bottom. textTop then
		// centres the box: screen height 320 and box 120 give (320 - 120) >> 1 = 100.
		textHeight = (textLines.size() - 2) * fontProvider.getHeight() + (frameSprite.getWidth() << 1);
		textTop = ScreenSize.height - textHeight >> 1;

		for (int i = 0; i < 100; i++) {
			clearingColor[i] = 0;
			clearTimer[i] = 0;
		}

		endTimer = 0;
		initSparkles();
		screenState = 15;
	}

	/**
	 * Lays out a message box the same way as completeLevel but stores no score, then opens screen
	 * 18.
	 */
	private void showMessage(String text) {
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
		winText = text;
		textLines = textLayout.wrapText(winText, textWrapWidth);
		textHeight = (textLines.size() - 2) * fontProvider.getHeight() + (frameSprite.getWidth() << 1);
		textTop = ScreenSize.height - textHeight >> 1;

		for (int i = 0; i < 100; i++) {
			clearingColor[i] = 0;
			clearTimer[i] = 0;
		}

		screenState = 18;
	}

	/**
	 * Stores the best score like completeLevel but unlocks no further level, lays out the GAME
	 * OVER box and opens screen 9.
	 */
	private void gameOver() {
		score = score + bonusPending;
		screenState = 17;
		serviceRepaints();
		releaseImages();

		try {
			loseImage = Image.createImage(assetPath + "/lost.png");
		}
		catch (Exception error) {
			System.out.println("Error load game over : " + error);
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
		saveManager.saveGame("B");
		System.out.println("game over 5");
		bonusPending = 0;
		scoreButtonY = -menuButtonSprite.getHeight();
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

		for (int i = 0; i < 100; i++) {
			clearingColor[i] = 0;
			clearTimer[i] = 0;
		}

		endTimer = 0;
		screenState = 9;
		System.out.println("game over 8");
	}

	public static void logMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Centres the text on the button. The >> binds after the subtraction, so the leftover width
	 * and height are halved.
	 */
	private void drawButton(int x, int y, String text, boolean selected, Graphics g) {
		if (selected) {
			menuButtonSprite.setFrame(0);
		}
		else {
			menuButtonSprite.setFrame(1);
		}

		menuButtonSprite.setPosition(x, y);
		menuButtonSprite.paint(g);
		fontProvider.drawText(g, x + (menuButtonSprite.getWidth() - fontProvider.measureWidth(text) >> 1), y + (menuButtonSprite.getHeight() - fontProvider.getHeight() >> 1), text);
	}

	/**
	 * Stacks the buttons around the screen centre and shifts them alternately 4 pixels right and
	 * left. menuItemAt repeats this geometry for taps without the shift, so both must change
	 * together.
	 */
	private void drawMenu(String[] items, int selectedIndex, Graphics g) {
		int top = ScreenSize.height - items.length * (menuButtonSprite.getHeight() + 4) >> 1;
		int left = ScreenSize.width - menuButtonSprite.getWidth() >> 1;

		for (int i = 0; i < items.length; i++) {
			this.drawButton(left + (i % 2 == 0 ? 4 : -4), top + i * (menuButtonSprite.getHeight() + 2), items[i], i == selectedIndex, g);
		}

	}

	private void loadMenuBackground() {
		try {
			menuBackground = Image.createImage(assetPath + "/enviroment_menu.png");
			System.gc();
		}
		catch (Exception error) {
			System.out.println("Error loadMenuBG :" + error);
		}

	}

	/**
	 * Gives 10 points per cell in its death animation times comboCount. Three cleared cells with
	 * comboCount 1 add 30 to bonusPending. Those cells are then emptied, special tiles under them
	 * drop by one, and the cleared count goes up.
	 */
	private void applyClearBonus() {
		int points = 0;

		int i;
		for (i = 0; i < 100; i++) {
			if (clearingColor[i] > 0) {
				points += 10;
			}
		}

		bonusPending += comboCount * points;
		scoreButtonHoldTimer = 20;
		System.out.println("SCORE :" + score);

		for (i = 0; i < 100; i++) {
			if (clearingColor[i] > 0) {
				cellType[i] = 0;
				if (boardModel.cells[i] > 1) {
					boardModel.cells[i]--;
				}

				clearedCount++;
			}
		}

	}

	/**
	 * Extends the chain and restarts its countdown. Step 1 lasts 290 ticks, step 5 250, and step
	 * 10 or later 200.
	 */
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
	private void clearMatchedType(int type) {
		// Bonus pieces count as any colour in a line but are not of this colour, so the loop
		// leaves them. Only the bonus cell recorded in matchTarget is removed after it.
		for (int i = 0; i < 100; i++) {
			if (cellType[i] == type) {
				cellType[i] = 0;
				clearingColor[i] = type;
				clearTimer[i] = 1;
			}
		}

		cellType[matchTarget[0][0]] = 0;
		cellFacing[matchTarget[0][0]] = 0;
		if (boardModel.cells[matchTarget[0][0]] > 1) {
			boardModel.cells[matchTarget[0][0]]--;
		}

	}

	/**
	 * Checks the row and the column through the given cell for a run of zombieType, with bonus
	 * types 7 and 8 counting as any colour. A run of three or more holding a type-8 bonus clears
	 * every zombie of that colour; otherwise the cells in the run are marked for the death
	 * animation. Returns whether either run reaches three.
	 */
	private boolean checkMatch(int columnX, int rowY, int zombieType) {

		int originalY = rowY;
		int originalX = columnX;
		int countHorizontal = 0;
		int countVertical = 0;
		int horizontalRow = 0;
		int beforeHorizontalX = 0;
		int beforeVerticalY = 0;
		int verticalColumn = 0;
		boolean foundBonusInHorizontal = false;
		boolean foundBonusInVertical = false;
		int horizontalBonusCell = 0;
		int verticalBonusCell = 0;
		System.out.println("HORIZONTAL");

		// Walks right to one past the end of the run, so the count can start from the run's right
		// end wherever the moved cell sits in it.
		while (columnX < 10 && (cellType[rowY * 10 + columnX] == zombieType || cellType[rowY * 10 + columnX] == 7 || cellType[rowY * 10 + columnX] == 8)) {
			columnX++;
			System.out.println("\t\t--> COUNT 1 : " + columnX);
		}

		// Steps back onto the last cell of the run, then counts leftwards. For colour 3 in columns
		// 2..4 with the move at column 3: the first loop stops at 5, counting starts at 4, the
		// count reaches 3 and beforeHorizontalX ends at 1.
		columnX--;
		while (columnX >= 0 && (cellType[rowY * 10 + columnX] == zombieType || cellType[rowY * 10 + columnX] == 7 || cellType[rowY * 10 + columnX] == 8)) {
			if (cellType[rowY * 10 + columnX] == 8) {
				foundBonusInHorizontal = true;
				horizontalBonusCell = rowY * 10 + columnX;
			}

			countHorizontal++;
			columnX--;
			horizontalRow = rowY;
			beforeHorizontalX = columnX;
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
			beforeVerticalY = rowY;
			verticalColumn = originalX;
			System.out.println("\t\t--> COUNT 2 : " + rowY);
		}

		System.out.println("\t--> VERTICAL COUNT : " + countVertical);
		boolean didCreateBonus = false;
		// Only type 8 sets the found flags, so a type-7 bonus acts as a wildcard and never clears
		// a whole colour.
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

		// beforeHorizontalX / beforeVerticalY point one cell before the first matched cell
		int iterator;
		// The marked cells are beforeHorizontalX+1 onwards; in the example above these are columns
		// 2, 3 and 4.
		if (countHorizontal > 2 && !didCreateBonus) {
			for (iterator = 0; iterator < countHorizontal; iterator++) {
				clearingColor[horizontalRow * 10 + beforeHorizontalX + iterator + 1] = zombieType;
				clearTimer[horizontalRow * 10 + beforeHorizontalX + iterator + 1] = 1;
			}
		}

		if (countVertical > 2 && !didCreateBonus) {
			for (iterator = 0; iterator < countVertical; iterator++) {
				clearingColor[(beforeVerticalY + iterator + 1) * 10 + verticalColumn] = zombieType;
				clearTimer[(beforeVerticalY + iterator + 1) * 10 + verticalColumn] = 1;
			}
		}

		// A line longer than three leaves a bonus on the moved cell
		if (countHorizontal > 3 || countVertical > 3) {
			// A random type 7 or 8 is placed on the moved cell and its death mark is cancelled so
			// the new bonus stays. Its tile is lowered here, because applyClearBonus only lowers
			// tiles under marked cells.
			int cell = originalY * 10 + originalX;
			cellType[cell] = randomInt(2) + 7;
			clearingColor[cell] = 0;
			if (boardModel.cells[cell] > 1) {
				boardModel.cells[cell]--;
			}
		}

		return countHorizontal > 2 || countVertical > 2;
	}

	/**
	 * Paints in layers: background, floor, cursor and selection, rising zombies, arrows and cross,
	 * then each row's shadows, zombies, death animations and walker, so that lower rows overlap
	 * the rows above. The combo meter, progress bar, score button and bottom images come last.
	 */
	private void drawBoard(Graphics g) {
		int row;
		int col;
		g.drawImage(environmentImage, 0, 0, Graphics.LEFT | Graphics.TOP);

		for (row = 0; row < 10; ++row) {
			for (col = 0; col < 10; ++col) {
				int cell = row * 10 + col;
				if (boardModel.cells[cell] != 0) {
					// Plain floor uses frame 0 or 1 by tileVariant; special tiles 2 and 3 use the
					// frame with their own number.
					if (boardModel.cells[cell] == 1) {
						if (tileVariant[cell] == 0) {
							landSprite.setFrame(0);
						}
						else {
							landSprite.setFrame(1);
						}
					}
					else {
						landSprite.setFrame(boardModel.cells[cell]);
					}

					landSprite.setPosition(boardLeft + col * cellSize, row * cellSize + boardTop);
					landSprite.paint(g);
				}
				else {
					if (tileVariant[cell] == 0) {
						dirtSprite.setFrame(1);
					}
					else {
						dirtSprite.setFrame(0);
					}

					dirtSprite.setPosition(boardLeft + col * cellSize, row * cellSize + boardTop);
					dirtSprite.paint(g);
				}
			}
		}

		selectorSprite.setFrame(selectorFrame);
		selectorSprite.setPosition(boardLeft + cursorCol * cellSize, cursorRow * cellSize + boardTop);
		selectorSprite.paint(g);
		if (pathStartX != -9999) {
			g.drawImage(selectorImage, boardLeft + pathStartX * cellSize, pathStartY * cellSize + boardTop, Graphics.LEFT | Graphics.TOP);
		}

		int bornLeft = cellSize - zombieBornSprite.getWidth() >> 1;

		for (row = 0; row < 10; row++) {
			for (col = 0; col < 10; col++) {
				int cell = row * 10 + col;
				if (pendingSpawn[cell] != 0) {
					// Colour 6 at pendingTicks 2 gives frame 17, the last of the 18 frames.
					zombieBornSprite.setFrame((pendingSpawn[cell] - 1) * 3 + pendingTicks);
					zombieBornSprite.setPosition(boardLeft + col * cellSize + bornLeft, row * cellSize + boardTop + bornOffsetY);
					zombieBornSprite.paint(g);
				}
			}
		}

		if (pathActive == 1) {
			for (int i = 0; i < pathX.length; i++) {
				if (pathX[i] == -9999) {
					break;
				}

				arrowSprite.setFrame(arrowFrames[i]);
				arrowSprite.setPosition(boardLeft + pathX[i] * cellSize, pathY[i] * cellSize + boardTop);
				arrowSprite.paint(g);
			}
		}

		if (crossVisible) {
			g.drawImage(crossImage, boardLeft + cursorCol * cellSize + (cellSize >> 1), cursorRow * cellSize + (cellSize >> 1) + boardTop, Graphics.HCENTER | Graphics.VCENTER);
		}

		int zombieLeft = cellSize - zombieSprite.getWidth() >> 1;
		int shadowLeft = cellSize - shadowSprite.getWidth() >> 1;

		for (row = 0; row < 10; ++row) {
			for (col = 0; col < 10; ++col) {
				int cell = row * 10 + col;
				if (cellType[cell] != 0 && cellType[cell] < 7) {
					shadowSprite.setFrame(2);
					shadowSprite.setPosition(boardLeft + col * cellSize + shadowLeft, row * cellSize + boardTop + shadowOffsetY);
					shadowSprite.paint(g);
					// Each colour uses the last of its four facing frames while standing; colour 2
					// gives (1 << 2) + 3 = 7.
					zombieSprite.setFrame((cellType[cell] - 1 << 2) + 3);
					zombieSprite.setPosition(boardLeft + col * cellSize + zombieLeft, row * cellSize + boardTop + zombieOffsetY);
					zombieSprite.paint(g);
				}
				else if (cellType[cell] == 7 || cellType[cell] == 8) {
					shadowSprite.setFrame(2);
					shadowSprite.setPosition(boardLeft + col * cellSize + shadowLeft, row * cellSize + boardTop + shadowOffsetY);
					shadowSprite.paint(g);
					bonusSprite.setFrame((cellType[cell] - 7 << 2) + 3);
					bonusSprite.setPosition(boardLeft + col * cellSize + zombieLeft, row * cellSize + boardTop + zombieOffsetY);
					bonusSprite.paint(g);
				}

				if (clearingColor[cell] > 0) {
					// Death frame for colour c is (c-1)*4 + clearTimer/4; colour 1 at timer 9
					// shows frame 2.
					zombieDeadSprite.setFrame((clearingColor[cell] - 1 << 2) + clearTimer[cell] / blinkDivisor);
					zombieDeadSprite.setPosition(boardLeft + col * cellSize + zombieLeft, row * cellSize + boardTop + zombieOffsetY);
					zombieDeadSprite.paint(g);
				}

				// The travelling zombie is drawn with its row so it overlaps correctly
				if (animY / cellSize == row && pathFinder.pathLength > 1 && pathActive == 1) {
					// The row test above uses animY / cellSize, so the walker is drawn with the
					// row it is crossing. Bonus pieces walk with bonusSprite and no shadow;
					// colours walk with zombieSprite and a shadow frame chosen by their facing.
					if (movingType < 7) {
						if (animFrameOffset != 0 && animFrameOffset != 1) {
							shadowSprite.setFrame(2);
						}
						else {
							shadowSprite.setFrame(0);
						}
						shadowSprite.setPosition(animX + boardLeft + shadowLeft, animY + boardTop + shadowOffsetY);
						shadowSprite.paint(g);
						int frame = (movingType - 1 << 2) + animFrameOffset;
						zombieSprite.setFrame(frame);
						zombieSprite.setPosition(animX + boardLeft + zombieLeft, animY + boardTop + zombieOffsetY);
						zombieSprite.paint(g);
					}
					else {
						int frame = (movingType - 7 << 2) + animFrameOffset;
						bonusSprite.setFrame(frame);
						bonusSprite.setPosition(animX + boardLeft + zombieLeft, animY + boardTop + zombieOffsetY);
						bonusSprite.paint(g);
					}
				}
			}
		}

		if (comboCount > 0) {
			multiplierSprite.setFrame(comboFrame + 1);
			multiplierSprite.setPosition(0, ScreenSize.height - multiplierSprite.getHeight());
			multiplierSprite.paint(g);
		}
		else {
			multiplierSprite.setFrame(0);
			multiplierSprite.setPosition(0, ScreenSize.height - multiplierSprite.getHeight());
			multiplierSprite.paint(g);
		}

		progressSprite.setFrame(1);
		progressSprite.setPosition(ScreenSize.width - progressSprite.getWidth() >> 1, ScreenSize.height - progressSprite.getHeight());
		progressSprite.paint(g);
		// Clips to the lowest progressBarHeight pixels so that only that part of the full-bar
		// frame covers the empty one; the clip is reset straight after.
		g.setClip(0, ScreenSize.height - progressBarHeight, ScreenSize.width, ScreenSize.height);
		progressSprite.setFrame(0);
		progressSprite.setPosition(ScreenSize.width - progressSprite.getWidth() >> 1, ScreenSize.height - progressSprite.getHeight());
		progressSprite.paint(g);
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		drawButton(ScreenSize.width - menuButtonSprite.getWidth() >> 1, scoreButtonY, "" + score, true, g);
		g.drawImage(menuImage, ScreenSize.width - menuImage.getWidth(), ScreenSize.height - menuImage.getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawImage(grassImage, 0, ScreenSize.height - grassImage.getHeight(), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Starting heights lie between -screenHeight and -1, so the pieces come in from above at
	 * different times.
	 */
	private void initSparkles() {
		for (int i = 0; i < sparkleCount; i++) {
			sparkleX[i] = randomInt(ScreenSize.width);
			sparkleY[i] = randomInt(ScreenSize.height) - ScreenSize.height;
			sparkleType[i] = randomInt(4);
			sparklePhase[i] = randomInt(7);
			sparkleSpeed[i] = 1 + randomInt(3);
		}

	}

	private void drawConfetti(Graphics g) {
		for (int i = 0; i < sparkleCount; i++) {
			// Each piece steps through its type's seven frames, changing every two ticks. Phase 3,
			// endTimer 20 and type 1 give (23 % 14) / 2 + 7 = 11.
			confettiSprite.setFrame((sparklePhase[i] + endTimer) % 14 / 2 + sparkleType[i] * 7);
			confettiSprite.setPosition(sparkleX[i], sparkleY[i]);
			confettiSprite.paint(g);
		}

	}

	public final void paint(Graphics g) {
		ScreenSize.width = this.getWidth();
		ScreenSize.height = this.getHeight();
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		switch (screenState) {
			case 1:
				drawMenuBackground(g);
				drawMenu(mainMenuItems, mainMenuIndex, g);
				drawBackButton(g);
				break;
			case 2:
				drawMenuBackground(g);
				drawMenu(modeMenuItems, modeMenuIndex, g);
				drawBackButton(g);
				drawBottomBar(g);
				break;
			case 3:
				drawMenuBackground(g);
				drawMenu(optionMenuItems, optionMenuIndex, g);
				drawBackButton(g);
				drawBottomBar(g);
				break;
			case 4:
				drawSplash(g);
				break;
			case 5:
				g.setColor(0);
				g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
				g.drawImage(logoImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 6:
				g.setColor(0);
				g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
				g.drawImage(secondLogoImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 7: {
				drawSplash(g);
				String prompt = "SOUNDS ?";
				menuButtonSprite.setFrame(1);
				menuButtonSprite.setPosition(ScreenSize.width - menuButtonSprite.getWidth() >> 1, ScreenSize.height - menuButtonSprite.getHeight() >> 1);
				menuButtonSprite.paint(g);
				fontProvider.drawText(g, ScreenSize.width - fontProvider.measureWidth(prompt) >> 1, ScreenSize.height - fontProvider.getHeight() >> 1, prompt);
				drawBackButton(g);
				yesNoSprite.setFrame(0);
				yesNoSprite.setPosition(0, ScreenSize.height - yesNoSprite.getHeight());
				yesNoSprite.paint(g);
				break;
			}
			case 8:
				drawMenuBackground(g);
				drawFrame(margin, margin, ScreenSize.width - (margin << 1), ScreenSize.height - margin * 3 - backImage.getHeight(), g);
				g.setClip(margin + frameSprite.getWidth(), margin + frameSprite.getHeight(), ScreenSize.width - (margin + frameSprite.getWidth() << 1), ScreenSize.height - (margin + frameSprite.getHeight() << 1) - backImage.getHeight() - margin);
				textLayout.drawLines(textLines, 0, margin + frameSprite.getWidth(), margin + frameSprite.getHeight() + scrollOffset, textWrapWidth, scrollMax, g);
				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				this.drawBottomBar(g);
				break;
			case 9:
				g.drawImage(loseImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				if (endTimer > 50) {
					drawFrame(textLeft, textTop, textWidth, textHeight, g);
					textLayout.drawLines(textLines, 0, textLeft + frameSprite.getWidth(), textTop + frameSprite.getHeight(), textWrapWidth, 100, g);
					drawBackButton(g);
				}
				break;
			case 11: {
				drawMenuBackground(g);
				// The level grid is 6 columns by 5 rows of cells with cellSize/4 gaps; left
				// centres six cells and five gaps, and top is computed with four gaps.
				int gap = cellSize / 4;
				int left = ScreenSize.width - cellSize * 6 - gap * 5 >> 1;
				int top = ScreenSize.height - cellSize * 5 - (gap << 2) >> 1;

				for (int row = 0; row < 5; row++) {
					for (int col = 0; col < 6; col++) {
						if (selectedColumn == col && selectedRow == row) {
							landSprite.setFrame(2);
						}
						else {
							landSprite.setFrame(0);
						}

						landSprite.setPosition(left + col * (cellSize + gap), top + row * (cellSize + gap));
						landSprite.paint(g);
						int levelScore = -9999;
						if (gameMode == 0) {
							levelScore = arcadeScores[row * 6 + col];
						}
						else if (gameMode == 1) {
							levelScore = actionScores[row * 6 + col];
						}
						else if (gameMode == 2) {
							levelScore = relaxScores[row * 6 + col];
						}

						String label;
						// Locked levels show "?", and unlocked ones show their 1-based number.
						if (levelScore != -9999) {
							label = "" + (row * 6 + col + 1);
						}
						else {
							label = "?";
						}

						fontProvider.drawText(g, left + col * (cellSize + gap) + (cellSize - fontProvider.measureWidth(label) >> 1), top + row * (cellSize + gap) + (cellSize - fontProvider.getHeight() >> 1), label);
					}
				}

				this.drawBottomBar(g);
				this.drawBackButton(g);
				break;
			}
			case 14:
				drawBoard(g);
				break;
			case 15:
				g.drawImage(winImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				if (endTimer > 50) {
					drawFrame(textLeft, textTop, textWidth, textHeight, g);
					textLayout.drawLines(textLines, 0, textLeft + frameSprite.getWidth(), textTop + frameSprite.getHeight(), textWrapWidth, 1000, g);
					System.out.println("vectorLen " + textLines.size());
					drawBackButton(g);
				}

				this.drawConfetti(g);
				break;
			case 16:
				drawBoard(g);
				drawMenu(pauseMenuItems, pauseMenuIndex, g);
				break;
			case 17:
				drawButton(ScreenSize.width - menuButtonSprite.getWidth() >> 1, ScreenSize.height - menuButtonSprite.getHeight() >> 1, "LOADING", true, g);
				break;
			case 18:
				g.drawImage(winImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				drawFrame(textLeft, textTop, textWidth, textHeight, g);
				textLayout.drawLines(textLines, 0, textLeft + frameSprite.getWidth(), textTop + frameSprite.getHeight(), textWrapWidth, 100, g);
				drawBackButton(g);
				break;
			default:
				break;
		}

	}

	private static int randomInt(int bound) {
		// The remainder lies between -(bound-1) and bound-1, so abs gives 0..bound-1.
		return Math.abs(random.nextInt() % bound);
	}

	public final void run() {
		// The loop ends once gameThread no longer refers to this thread.
		while (gameThread == Thread.currentThread()) {
			long now = System.currentTimeMillis();

			// Ticks only while this canvas is on screen and at least 35 ms after the previous tick
			// ended.
			if (Display.getDisplay(GameMidlet.instance).getCurrent() == this && now - lastFrameTime >= 35L) {
				upPressed = (keyState & GameCanvas.UP_PRESSED) != 0;
				downPressed = (keyState & GameCanvas.DOWN_PRESSED) != 0;
				++tickCounter;
				if (tickCounter > 9999) {
					tickCounter = 0;
				}

				switch (screenState) {
					// Splash, then the sound prompt; each logo screen lasts transitionDelay ticks
					// before the splash, and the logo image is dropped as it leaves.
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
							secondLogoImage = null;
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
						if (touchReleased) {
							// Inertia: the offset moves by the velocity, which then drops by 2 per
							// tick. A release at velocity 4 moves the text 4 and then 2 pixels
							// before it stops; either bound stops it at once.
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
							// While pathLength is above 2 a walk is in progress. The walker is
							// between pathX/pathY[pathLength] and the next cell at pathLength-1,
							// and the direction test below picks the axis, the sign of
							// animProgress and the facing.
							if (pathFinder.pathLength > 2) {

								if (pathFinder.pathX[pathFinder.pathLength] < pathFinder.pathX[pathFinder.pathLength - 1]) {
									animX = pathFinder.pathX[pathFinder.pathLength] * cellSize + animProgress;
									animY = pathFinder.pathY[pathFinder.pathLength] * cellSize + bobOffset;
									animFrameOffset = 1;
								}
								else if (pathFinder.pathX[pathFinder.pathLength] > pathFinder.pathX[pathFinder.pathLength - 1]) {
									animX = pathFinder.pathX[pathFinder.pathLength] * cellSize - animProgress;
									animY = pathFinder.pathY[pathFinder.pathLength] * cellSize + bobOffset;
									animFrameOffset = 0;
								}
								else if (pathFinder.pathY[pathFinder.pathLength] < pathFinder.pathY[pathFinder.pathLength - 1]) {
									animY = pathFinder.pathY[pathFinder.pathLength] * cellSize + animProgress;
									animX = pathFinder.pathX[pathFinder.pathLength] * cellSize + bobOffset;
									animFrameOffset = 3;
								}
								else if (pathFinder.pathY[pathFinder.pathLength] > pathFinder.pathY[pathFinder.pathLength - 1]) {
									animY = pathFinder.pathY[pathFinder.pathLength] * cellSize - animProgress;
									animX = pathFinder.pathX[pathFinder.pathLength] * cellSize + bobOffset;
									animFrameOffset = 2;
								}

								// small bobbing while walking
								if (bobOffset == 1 || bobOffset == 0) {
									// Flips the direction at 0 and at 1, so bobOffset runs 1, 0,
									// 1, 0 on successive steps.
									bobDirection = -bobDirection;
								}

								bobOffset += bobDirection;

								animProgress += animSpeed;
								// A full cell has been covered, so the walker moves on to the next
								// route index.
								if (animProgress >= cellSize) { // reached the next cell
									animProgress = 0;
									pathFinder.pathLength--;
								}

								// The walk ends once the step into index 2 finishes; 1 is the
								// value the arrival test checks.
								if (pathFinder.pathLength == 2) {
									pathFinder.pathLength = 1;
								}

								// Arrival: the walker takes its destination cell, any zombie due
								// to rise there is cancelled, and it keeps its last facing. A
								// colour is checked for a line in its own colour and a bonus is
								// tried against all six colours; if nothing matches, the next wave
								// rises.
								if (pathFinder.pathLength == 1) {
									// arrived at the target cell
									cellType[targetCellY * 10 + targetCellX] = movingType;
									pendingSpawn[targetCellY * 10 + targetCellX] = 0;
									cellFacing[targetCellY * 10 + targetCellX] = animFrameOffset;

									pathFinder.pathLog = "";

									int col = targetCellX;
									int row = targetCellY;
									boolean anyMatch = false;

									if (checkMatch(col, row, cellType[row * 10 + col])) {
										advanceCombo();
									}
									else if (cellType[row * 10 + col] == 7 || cellType[row * 10 + col] == 8) {
										// a bonus matches with any colour
										for (int type = 1; type < 7; type++) {
											if (checkMatch(col, row, type)) {
												anyMatch = true;
											}
										}

										if (!anyMatch) {
											risePending = true;
										}
									}
									else {
										risePending = true;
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
									// If the board is empty, a wave is scheduled when none is
									// pending and rises at once, so play can go on. With
									// spawnCounts 3 and 25 moves made, 3 + 25/10 = 5 zombies are
									// queued.
									if (liveBoardCells > 0) {
										scheduleCheck = true;
									}
									else {
										// Board is empty: make sure new zombies are on the way
										if (pendingCells == 0) {
											scheduleSpawns(Config.spawnCounts[currentLevel] + GameMidlet.gameCanvas.movesMade / 10);
										}
										scheduleCheck = false;
									}

									if (!scheduleCheck) {
										risePending = true;
									}

									// Scores the cells marked by the match above; movesMade then
									// rises, which increases later waves by one per ten moves.
									applyClearBonus();
									movesMade++;

									if (gameMode > 2 && score >= boardModel.targetScores[currentLevel]) {
										System.out.println("u win");
									}

									// Clears the walk so that drawBoard stops drawing the walker
									// and a new zombie can be selected.
									pathFinder.pathLength = 0;
									pathActive = 0;
								}
							}
						}

						// Let the pending zombies rise
						if (risePending) {
							// pendingTicks goes up every third tick, so the rise takes about nine
							// ticks. Rising zombies then take only cells that are still empty, and
							// all pending marks are cleared. The last walk's destination is
							// checked again because a new zombie may complete a line there, and
							// then the next wave is queued and any clear is scored.
							if (tickCounter % 3 == 0) {
								pendingTicks++;
							}

							if (pendingTicks == 3) {
								risePending = false;
								pendingTicks = 0;

								for (int i = 0; i < 100; i++) {
									if (cellType[i] == 0 && pendingSpawn[i] != 0) {
										cellFacing[i] = randomInt(3);
										cellType[i] = pendingSpawn[i];
									}

									pendingSpawn[i] = 0;
								}

								if (allowPendingSwap) {
									int col = pendingX;
									int row = pendingY;
									boolean matched = false;

									if (cellType[row * 10 + col] == 7 || cellType[row * 10 + col] == 8) {
										for (int type = 1; type < 7; type++) {
											if (checkMatch(col, row, type)) {
												matched = true;
											}
										}
									}
									else if (checkMatch(col, row, cellType[row * 10 + col])) {
										matched = true;
									}

									if (matched) {
										advanceCombo();
									}
								}
								else {
									allowPendingSwap = true;
								}
								scheduleSpawns(Config.spawnCounts[currentLevel] + GameMidlet.gameCanvas.movesMade / 10);
								applyClearBonus();
							}
						}

						// Show the path preview a short while after the cursor moved
						if (pathPending) {
							// When the countdown ends, a route is searched only if a zombie is
							// selected and the cursor is on empty floor. A route is copied into
							// pathX/pathY in reverse index order and given arrow frames; no route
							// shows the cross. pathLength is set back to 0 afterwards so a real
							// move starts clean.
							pathTimer--;
							if (pathTimer == 0) {
								if (pathStartX != -9999 && boardModel.cells[cursorRow * 10 + cursorCol] != 0 && cellType[cursorRow * 10 + cursorCol] == 0) {
									clearPath();
									pathFinder.pathLength = 0;
									pathFinder.findPath(pathStartX, pathStartY, cursorCol, cursorRow);

									if (!pathFinder.pathLog.equals("")) {
										pathActive = 1;
										crossVisible = false;

										for (int i = 0; i < pathFinder.pathLength; i++) {
											pathX[i] = pathFinder.pathX[pathFinder.pathLength - i];
											pathY[i] = pathFinder.pathY[pathFinder.pathLength - i];
										}

										// Pick the arrow frame from the previous and next path cells
										for (int i = 0; pathX[i] != -9999; i++) {
											// Each step's arrow frame depends on the cell before
											// it (the selected zombie for the first step) and the
											// cell after it. Straight moves use even frames: 0 up,
											// 2 right, 4 down, 6 left. Turns use odd frames, so
											// arriving from above and leaving to the right gives
											// 3.
											if (i == 0) {
												if (pathStartX == pathX[i] && pathX[i + 1] > pathX[i] && pathStartY < pathY[i]) {
													arrowFrames[i] = 3;
												}
												else if (pathStartX == pathX[i] && pathX[i + 1] > pathX[i] && pathStartY > pathY[i]) {
													arrowFrames[i] = 1;
												}
												else if (pathStartX == pathX[i] && pathX[i + 1] < pathX[i] && pathStartY < pathY[i]) {
													arrowFrames[i] = 5;
												}
												else if (pathStartX == pathX[i] && pathX[i + 1] < pathX[i] && pathStartY > pathY[i]) {
													arrowFrames[i] = 7;
												}
												else if (pathStartX < pathX[i] && pathX[i + 1] == pathX[i] && pathY[i + 1] < pathY[i]) {
													arrowFrames[i] = 1;
												}
												else if (pathStartX < pathX[i] && pathX[i + 1] == pathX[i] && pathY[i + 1] > pathY[i]) {
													arrowFrames[i] = 3;
												}
												else if (pathStartX > pathX[i] && pathX[i + 1] == pathX[i] && pathY[i + 1] < pathY[i]) {
													arrowFrames[i] = 7;
												}
												else if (pathStartX > pathX[i] && pathX[i + 1] == pathX[i] && pathY[i + 1] > pathY[i]) {
													arrowFrames[i] = 5;
												}
												else if (pathStartX < pathX[i]) {
													arrowFrames[i] = 2;
												}
												else if (pathStartX > pathX[i]) {
													arrowFrames[i] = 6;
												}
												else if (pathStartY < pathY[i]) {
													arrowFrames[i] = 4;
												}
												else if (pathStartY > pathY[i]) {
													arrowFrames[i] = 0;
												}
											}
											else if (i > 0) {
												if (pathX[i - 1] == pathX[i] && pathX[i + 1] > pathX[i] && pathY[i - 1] < pathY[i]) {
													arrowFrames[i] = 3;
												}
												else if (pathX[i - 1] == pathX[i] && pathX[i + 1] > pathX[i] && pathY[i - 1] > pathY[i]) {
													arrowFrames[i] = 1;
												}
												else if (pathX[i - 1] == pathX[i] && pathX[i + 1] < pathX[i] && pathY[i - 1] < pathY[i]) {
													arrowFrames[i] = 5;
												}
												else if (pathX[i - 1] == pathX[i] && pathX[i + 1] < pathX[i] && pathY[i - 1] > pathY[i]) {
													arrowFrames[i] = 7;
												}
												else if (pathX[i - 1] < pathX[i] && pathX[i + 1] == pathX[i] && pathY[i + 1] < pathY[i]) {
													arrowFrames[i] = 1;
												}
												else if (pathX[i - 1] < pathX[i] && pathX[i + 1] == pathX[i] && pathY[i + 1] > pathY[i]) {
													arrowFrames[i] = 3;
												}
												else if (pathX[i - 1] > pathX[i] && pathX[i + 1] == pathX[i] && pathY[i + 1] < pathY[i]) {
													arrowFrames[i] = 7;
												}
												else if (pathX[i - 1] > pathX[i] && pathX[i + 1] == pathX[i] && pathY[i + 1] > pathY[i]) {
													arrowFrames[i] = 5;
												}
												else if (pathX[i - 1] < pathX[i]) {
													arrowFrames[i] = 2;
												}
												else if (pathX[i - 1] > pathX[i]) {
													arrowFrames[i] = 6;
												}
												else if (pathY[i - 1] < pathY[i]) {
													arrowFrames[i] = 4;
												}
												else if (pathY[i - 1] > pathY[i]) {
													arrowFrames[i] = 0;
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
							// The score drops by one every decayIntervals+1 ticks; an interval of
							// 20 costs one point every 21 ticks, at least 0.7 s.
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

						for (int i = 0; i < 100; i++) {
							if (clearTimer[i] > 0) {
								++clearTimer[i];
								// The death animation ends at 16 ticks (blinkDivisor << 2), and
								// the cell's mark is then cleared.
								if (clearTimer[i] >= blinkDivisor << 2) {
									clearTimer[i] = 0;
									clearingColor[i] = 0;
								}
							}
						}

						if (bonusPending > 0) {
							if (scoreButtonY < 0) {
								// Counting 60 pending points takes 30 ticks, while the button
								// slides in a quarter of its height per tick; after that it stays
								// for scoreButtonHoldTimer ticks before sliding back up.
								scoreButtonY += menuButtonSprite.getHeight() / 4;
							}

							bonusPending -= 2;
							score += 2;
						}
						else if (scoreButtonHoldTimer > 0) {
							--scoreButtonHoldTimer;
						}
						else if (scoreButtonY > -menuButtonSprite.getHeight()) {
							scoreButtonY -= menuButtonSprite.getHeight() / 4;
						}

						if (comboCount > 0) {
							--comboTimer;
							// The stage rises as the countdown runs: with a 290-tick combo the
							// divisor is 58, so the stage goes 0..4 and reaches 5, ending the
							// combo, after 290 ticks.
							comboFrame = (comboStartDelay - comboTimer) / (comboStartDelay / 5);
							if (comboFrame > 4) {
								comboCount = 0;
							}
						}

						if (gameMode == 0) {
							// Scaling by 256 keeps precision in the integer division. Bar height
							// 100 and 8 special cells at the start give a divisor of 2048/100 =
							// 20; with 4 left the bar is 100 - 1024/20 = 49. The level is won when
							// the bar reaches full height.
							progressBarHeight = progressSprite.getHeight() - (countSpecialCells() << 8) / ((specialCellsAtStart << 8) / progressSprite.getHeight());
							if (progressBarHeight == progressSprite.getHeight()) {
								this.completeLevel();
							}
						}
						else {
							if (score < 0) {
								score = 0;
							}

							// Target 1000 and bar height 100 give a divisor of 2560, so a score of
							// 500 fills 50 pixels; the level is won when the bar reaches full
							// height.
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
						int freeCells = 0;
						for (int i = 0; i < 100; i++) {
							if (cellType[i] == 0 && boardModel.cells[i] > 0) {
								freeCells++;
							}
						}
						// Checks screenState again because completeLevel or gameOver above may
						// already have left the board.
						if (freeCells <= 1 && screenState == 14) {
							this.gameOver();
						}
						break;
					case 15:
						++endTimer;

						for (int i = 0; i < sparkleCount; i++) {
							sparkleY[i] += sparkleSpeed[i];
							// Pieces wrap back above the screen once they are two piece-heights
							// below its bottom edge.
							if (sparkleY[i] > ScreenSize.height + (confettiSprite.getHeight() << 1)) {
								sparkleY[i] = -confettiSprite.getHeight();
								sparkleType[i] = randomInt(4);
								sparkleSpeed[i] = 1 + randomInt(3);
							}
						}
						break;
					default:
						break;
				}

				// Paints the new state, then records the time so the next tick is at least 35 ms
				// later.
				this.repaint();
				lastFrameTime = System.currentTimeMillis();
			}
		}

	}

	// Taps on the bottom corners act as the soft keys
	private void handleEdgeTap(int edgeTapX, int edgeTapY) {
		// The bottom strip is twice the back bar's height tall. Taps within twice its width of the
		// left edge act as the left softkey (-6), and taps within twice its width of the right
		// edge act as the right softkey (-7).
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
				touchReleased = true;
				// Keeps the instruction text inside its bounds when the finger lifts; the tick
				// loop continues any leftover velocity from there.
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
		touchReleased = true;
		// Releases every number key and both softkeys so that no direction or fire bit is left set
		// by a tap; the character codes '0'..'9' equal the KEY_NUM constants.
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

	private int menuItemAt(int x, int y, String[] menuItems) {
		int top = ScreenSize.height - menuItems.length * (menuButtonSprite.getHeight() + 4) >> 1;
		int left = ScreenSize.width - menuButtonSprite.getWidth() >> 1;

		for (int i = 0; i < menuItems.length; i++) {
			// Returns -9999 when no button contains the point; every menu handler ignores that
			// value.
			if (x > left && x < left + menuButtonSprite.getWidth() && y > top + i * (menuButtonSprite.getHeight() + 2) && y < top + (i + 1) * (menuButtonSprite.getHeight() + 2)) {
				return i;
			}
		}

		return -9999;
	}

	protected final void pointerPressed(int touchStartX, int touchStartY) {
		// Clears the stored key and game action first, so that the KEY_NUM5 sent below is not read
		// as an earlier direction key.
		resetKeys();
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
				touchReleased = false;
				break;
			case 9:
				this.handleEdgeTap(touchStartX, touchStartY);
				break;
			case 11:
				this.handleEdgeTap(touchStartX, touchStartY);
				int gap = cellSize / 4;
				int left = ScreenSize.width - cellSize * 6 - gap * 5 >> 1;
				int top = ScreenSize.height - cellSize * 5 - (gap << 2) >> 1;

				for (int row = 0; row < 5; row++) {
					for (int col = 0; col < 6; col++) {
						// Each hit area includes the gap to its right and below. A tap moves the
						// level selection there and then acts as fire.
						if (touchStartX > left + col * (cellSize + gap) && touchStartX < left + (col + 1) * (cellSize + gap) && touchStartY > top + row * (cellSize + gap) && touchStartY < top + (row + 1) * (cellSize + gap)) {
							selectedColumn = col;
							selectedRow = row;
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

				for (int row = 0; row < 10; ++row) {
					for (int col = 0; col < 10; ++col) {
						// A tap moves the cursor to the tapped cell and then acts as fire, so it
						// selects, moves or deselects exactly as the centre key does.
						if (touchStartX >= boardLeft + col * cellSize && touchStartX < boardLeft + (col + 1) * cellSize) {
							int cellTop = cellSize * row + boardTop;
							int cellBottom = (row + 1) * cellSize + boardTop;
							if (touchStartY >= cellTop && touchStartY < cellBottom) {
								cursorCol = col;
								cursorRow = row;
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
					// The velocity is the finger's movement since the last drag event, so the text
					// follows the finger, and the last value carries on as inertia after release.
					scrollVelocity = -(dragStartY - touchMoveY);
				}
				else {
					scrollVelocity = touchMoveY - dragStartY;
				}

				scrollOffset += scrollVelocity;
				dragStartY = touchMoveY;
				touchReleased = false;
				break;
			default:
				break;
		}

	}

	protected final void keyPressed(int keyCode) {
		lastKeyCode = keyCode;
		lastGameAction = 9999;
		// No game action is looked up for the softkeys; it stays 9999 so handleKey reaches its
		// softkey branch.
		if (lastKeyCode != -6 && lastKeyCode != -7) {
			lastGameAction = getGameAction(lastKeyCode);
		}

		this.handleKey(keyCode);
	}

	/**
	 * Diagonal keys only update keyState. Otherwise the nested checks route down, up, left and
	 * right by number key or game action, and fire and the two softkeys come after that. Each
	 * branch then acts on the current screenState.
	 */
	private void handleKey(int keyCode) {
		int levelScore;

		// Diagonal keys only update the key state
		if (keyCode == KEY_NUM9) {
			// Each diagonal sets its two direction bits and clears the opposite two, then returns
			// without moving anything.
			keyState |= GameCanvas.DOWN_PRESSED;
			keyState |= GameCanvas.RIGHT_PRESSED;
			keyState &= ~(GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED);
			return;
		}
		if (keyCode == KEY_NUM3) {
			keyState |= GameCanvas.UP_PRESSED;
			keyState |= GameCanvas.RIGHT_PRESSED;
			keyState &= ~(GameCanvas.LEFT_PRESSED | GameCanvas.DOWN_PRESSED);
			return;
		}
		if (keyCode == KEY_NUM7) {
			keyState |= GameCanvas.DOWN_PRESSED;
			keyState |= GameCanvas.LEFT_PRESSED;
			keyState &= ~(GameCanvas.UP_PRESSED | GameCanvas.RIGHT_PRESSED);
			return;
		}
		if (keyCode == KEY_NUM1) {
			keyState |= GameCanvas.UP_PRESSED;
			keyState |= GameCanvas.LEFT_PRESSED;
			keyState &= ~(GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED);
			return;
		}
		if (keyCode != KEY_NUM8 && lastGameAction != DOWN) {
			if (keyCode != KEY_NUM2 && lastGameAction != UP) {
				if (keyCode != KEY_NUM4 && lastGameAction != LEFT) {
					if (keyCode != KEY_NUM6 && lastGameAction != RIGHT) {
						if (keyCode == KEY_NUM5 || lastGameAction == FIRE) {
							keyState += GameCanvas.FIRE_PRESSED;

							int row;
							int col;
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
									// Row 2, column 3 gives level 16. Only an unlocked level
									// starts: LOADING is shown, the menu background is dropped,
									// the play images are loaded and level music starts.
									currentLevel = selectedRow * 6 + selectedColumn + 1;
									levelScore = -9999;
									if (gameMode == 0) {
										levelScore = arcadeScores[selectedRow * 6 + selectedColumn];
									}
									else if (gameMode == 1) {
										levelScore = actionScores[selectedRow * 6 + selectedColumn];
									}
									else if (gameMode == 2) {
										levelScore = relaxScores[selectedRow * 6 + selectedColumn];
									}

									// only unlocked levels can be started
									if (levelScore != -9999) {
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
										// Selecting a zombie rebuilds pathGrid, indexed
										// [col][row], which marks every cell without floor or with
										// an occupant as blocked.
										pathStartY = cursorRow;

										for (row = 0; row < 10; row++) {
											for (col = 0; col < 10; col++) {
												if (boardModel.cells[row * 10 + col] == 0 || cellType[row * 10 + col] != 0) {
													pathGrid[col][row] = 1;
												}
												else {
													pathGrid[col][row] = 0;
												}
											}
										}

										System.out.println("generate path finding map");
									}
									else if (pathStartX != -9999 && cellType[cursorRow * 10 + cursorCol] == 0 && boardModel.cells[cursorRow * 10 + cursorCol] != 0) {
										// move the selected zombie to the free target cell
										clearPath();
										// A move searches with pathLength 1, then puts the
										// zombie's own cell one index above the route's top so
										// that the walk starts there. On success the zombie leaves
										// its cell and the selection is cleared; with no route
										// pathLength goes back to 1 and the selection stays.
										pathFinder.pathLength = 1;
										pathFinder.findPath(pathStartX, pathStartY, cursorCol, cursorRow);
										animX = pathStartX * cellSize;
										animY = pathStartY * cellSize;
										pathFinder.pathLength++;
										pathFinder.pathX[pathFinder.pathLength] = pathStartX;
										pathFinder.pathY[pathFinder.pathLength] = pathStartY;
										if (pathFinder.pathLog != "") {
											movingType = cellType[pathStartY * 10 + pathStartX];
											cellType[pathStartY * 10 + pathStartX] = 0;
											pathStartX = -9999;
											pathStartY = -9999;
											targetCellX = cursorCol;
											targetCellY = cursorRow;
											pathActive = 1;
											pendingX = targetCellX;
											pendingY = targetCellY;
										}
										else {
											pathFinder.pathLength = 1;
										}
									}
									else if (pathStartX != -9999 && pathStartX == cursorCol && pathStartY == cursorRow) {
										// deselect
										pathStartX = -9999;
										// Pressing fire on the selected zombie again deselects it
										// and removes the preview.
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

						if (keyCode == -6) {
							// The left softkey goes back one screen. On the sound prompt it skips
							// music, drops the splash and opens the main menu.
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
						else if (keyCode == -7) {
							// The right softkey confirms. On the sound prompt it turns music on,
							// which starts off, before it opens the menu. In play it pauses, and
							// on the end screens it moves on.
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
									// Level 30 is the last, so a final message for the mode is
									// shown instead of another level.
									if (currentLevel == 30) {
										String message = " \n ";
										if (gameMode == 0) {
											message = message + StringTable.lookup("ARCADE_COMPLETED");
										}
										else if (gameMode == 1) {
											message = message + StringTable.lookup("ACTION_COMPLETED");
										}
										else {
											message = message + StringTable.lookup("RELAX_COMPLETED");
										}

										message += " \n ";
										this.showMessage(message);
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
							// The level grid wraps within its six columns and the board cursor
							// within its ten.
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

	protected final void keyReleased(int keyCode) {
		try {
			// Mirrors handleKey's mapping so that releasing a key clears the same keyState bits
			// that pressing it set.
			lastGameAction = 9999;
			if (-6 != keyCode && -7 != keyCode) {
				lastGameAction = this.getGameAction(keyCode);
			}

			if (keyCode == KEY_NUM9) {
				keyState &= ~(GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED);
				return;
			}

			if (keyCode == KEY_NUM3) {
				keyState &= ~(GameCanvas.UP_PRESSED | GameCanvas.RIGHT_PRESSED);
				return;
			}

			if (keyCode == KEY_NUM7) {
				keyState &= ~(GameCanvas.LEFT_PRESSED | GameCanvas.DOWN_PRESSED);
				return;
			}

			if (keyCode == KEY_NUM1) {
				keyState &= ~(GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED);
				return;
			}

			if (keyCode == KEY_NUM8 || lastGameAction == DOWN) {
				keyState &= ~GameCanvas.DOWN_PRESSED;
				return;
			}

			if (keyCode == KEY_NUM2 || lastGameAction == UP) {
				keyState &= ~GameCanvas.UP_PRESSED;
				return;
			}

			if (keyCode == KEY_NUM4 || lastGameAction == LEFT) {
				keyState &= ~GameCanvas.LEFT_PRESSED;
				return;
			}

			if (keyCode == KEY_NUM6 || lastGameAction == RIGHT) {
				keyState &= ~GameCanvas.RIGHT_PRESSED;
				return;
			}

			if (keyCode == KEY_NUM0) {
				return;
			}

			if (keyCode == KEY_NUM5 || lastGameAction == FIRE) {
				keyState &= ~GameCanvas.FIRE_PRESSED;
				return;
			}

			if (keyCode == KEY_POUND) {
				return;
			}

			if (keyCode == KEY_STAR) {
				return;
			}

			if (keyCode == -6) {
				return;
			}

			if (keyCode == -7) {
				return;
			}
		}
		catch (Exception error) {
			System.out.println("keys released error: " + error);
		}

	}
}
