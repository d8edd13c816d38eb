import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator (in this JVM or a forked one) and
 * drives it with keys, waiting for a state within a bound.
 */
final class Game {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	private Game() {
	}

	static ZombieGameCanvas canvas() {
		return GameMidlet.gameCanvas;
	}

	/** Starts the game in this JVM with the given record store ("memory" or "file"). */
	static void start(String rms) throws Exception {
		if (canvas() == null) {
			Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "GameMidlet"});
		}
		await("the game canvas", () -> canvas() != null);
	}

	/** Starts the game and answers the "SOUNDS ?" prompt with no music: the main menu. */
	static void toMainMenu() throws Exception {
		start("memory");
		awaitState(7);
		key(LEFT_SOFT);
		awaitState(1);
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static void awaitState(int state) throws Exception {
		await("screen state " + state + " (now " + canvas().screenState + ")", () -> canvas().screenState == state);
	}

	static void key(int code) {
		canvas().keyPressed(code);
		canvas().keyReleased(code);
	}

	static void keys(int code, int times) {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}

	/** Picks the main menu's item at index (NEW GAME 0 .. QUIT 4) with 8 and 5. */
	static void mainMenu(int index) {
		keys('8', index);
		key('5');
	}

	/** From the main menu to the level select of the given mode (0 arcade, 1 action, 2 relax). */
	static void toLevelSelect(int mode) throws Exception {
		mainMenu(0);
		awaitState(2);
		keys('8', mode);
		key('5');
		awaitState(11);
	}

	/** From the main menu into level 1's board in the given mode. */
	static void startLevel(int mode) throws Exception {
		toLevelSelect(mode);
		key('5');
		awaitState(14);
	}

	/** The number of cells that are not 0. */
	static int count(int[] cells) {
		int n = 0;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != 0) {
				n++;
			}
		}
		return n;
	}

	/** Pauses play, sets up the board (or state) while the game thread is still, then continues. */
	static void setUp(Callable<Void> change) throws Exception {
		key(RIGHT_SOFT);
		awaitState(16);
		change.call();
		key('5');
		awaitState(14);
	}

	/** Walks the board cursor to the cell with 6 and 8 (it wraps at the edges). */
	static void cursorTo(int col, int row) throws Exception {
		while (((Integer) get(ZombieGameCanvas.class, null, "cursorCol")).intValue() != col) {
			key('6');
		}
		while (((Integer) get(ZombieGameCanvas.class, null, "cursorRow")).intValue() != row) {
			key('8');
		}
	}

	/** Picks the zombie at one cell and walks it to another with 5, as a player does. */
	static void move(int fromCol, int fromRow, int toCol, int toRow) throws Exception {
		cursorTo(fromCol, fromRow);
		key('5');
		cursorTo(toCol, toRow);
	}

	/** Plays ARCADE level 1 to its win: the one special tile left lies in a line of three that one move makes. */
	static void winFirstLevel() throws Exception {
		startLevel(0);
		int[] type = board("cellType");
		int[] cells = model().cells;
		setUp(() -> {
			emptyBoard();
			for (int i = 0; i < 100; i++) {
				cells[i] = Math.min(cells[i], 1);
			}
			cells[2] = 2;
			type[0] = 1;
			type[1] = 1;
			type[22] = 1;
			type[99] = 2;
			return null;
		});
		move(2, 2, 2, 0);
		key('5');
		awaitState(15);
	}

	static int score() throws Exception {
		return ((Integer) get(ZombieGameCanvas.class, null, "score")).intValue();
	}

	static int[] board(String name) throws Exception {
		return (int[]) get(ZombieGameCanvas.class, null, name);
	}

	static Config model() throws Exception {
		return (Config) get(canvas(), "boardModel");
	}

	/** The board's ground as the digits it is written in, and the written layout of a level. */
	static String ground() throws Exception {
		StringBuffer digits = new StringBuffer();
		int[] cells = model().cells;
		for (int i = 0; i < cells.length; i++) {
			digits.append(cells[i]);
		}
		return digits.toString();
	}

	static String layout(int level) throws Exception {
		return ((String[]) get(Config.class, null, "layouts"))[level - 1];
	}

	/** Clears the board's zombies and previews, keeping the ground. */
	static void emptyBoard() throws Exception {
		java.util.Arrays.fill(board("cellType"), 0);
		java.util.Arrays.fill(board("pendingSpawn"), 0);
	}

	static Object get(Object target, String name) throws Exception {
		return get(target.getClass(), target, name);
	}

	static Object get(Class type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		field.set(target instanceof Class ? null : target, value);
	}

	/** Runs main of the given class in a new JVM with its own home (and so its own file record stores). */
	static Process fork(Class main, File home, String... args) throws Exception {
		String[] command = new String[6 + args.length];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-Djava.awt.headless=true";
		command[2] = "-Duser.home=" + home.getPath();
		command[3] = "-cp";
		command[4] = System.getProperty("java.class.path");
		command[5] = main.getName();
		System.arraycopy(args, 0, command, 6, args.length);
		return new ProcessBuilder(command).inheritIO().start();
	}
}
