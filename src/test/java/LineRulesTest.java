/*
 * Pauses ARCADE level 1 once for the whole class. For each case it clears the shared board arrays,
 * lays out cell types and calls the private checkMatch by reflection. The cells marked in
 * clearingColor are then read back as the zombies that died.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The line rules of checkMatch on the board of a paused game. */
public class LineRulesTest {

	/**
	 * These reference the canvas's own static arrays, so writing to them changes the real board.
	 */
	private static int[] type;
	private static int[] clearing;

	@BeforeClass
	public static void pausedBoard() throws Exception {
		Game.toMainMenu();
		Game.startLevel(0);
		// Pausing keeps the game thread off the board while the cases rewrite it.
		Game.key(Game.RIGHT_SOFT);
		Game.awaitState(16);
		type = Game.board("cellType");
		clearing = Game.board("clearingColor");
	}

	/** Lays the cells on an empty board, then checks the line through the moved cell. */
	private static boolean check(int col, int row, int colour, int... cells) throws Exception {
		// The cells argument holds pairs of cell index and type, where index is row * 10 + col.
		// For example, 35, 2 puts colour 2 at column 5, row 3.
		Game.emptyBoard();
		Arrays.fill(clearing, 0);
		for (int i = 0; i < cells.length; i += 2) {
			type[cells[i]] = cells[i + 1];
		}
		Method checkMatch = ZombieGameCanvas.class.getDeclaredMethod("checkMatch", int.class, int.class, int.class);
		checkMatch.setAccessible(true);
		boolean line = ((Boolean) checkMatch.invoke(Game.canvas(), col, row, colour)).booleanValue();
		Game.set(Game.canvas(), "comboCount", Integer.valueOf(0)); // the paused game does not tick the combo
		return line;
	}

	/**
	 * Returns the indices of the cells marked in clearingColor, in ascending order.
	 */
	private static int[] clearedCells() {
		int[] cleared = new int[100];
		int n = 0;
		for (int i = 0; i < 100; i++) {
			if (clearing[i] != 0) {
				cleared[n++] = i;
			}
		}
		return Arrays.copyOf(cleared, n);
	}

	@Test
	public void threeOfAColourInARowOrColumnDie() throws Exception {
		// Cells 0 to 2 of colour 1 make a row through column 2. Cell 3 has colour 2 and stays.
		assertTrue(check(2, 0, 1, 0, 1, 1, 1, 2, 1, 3, 2));
		assertArrayEquals(new int[] {0, 1, 2}, clearedCells());
		assertTrue(check(5, 4, 2, 35, 2, 45, 2, 55, 2, 44, 2));
		assertArrayEquals(new int[] {35, 45, 55}, clearedCells());
		// Only cells 0 and 1 share colour 1 in row 0, and cell 10 lies under cell 0 rather than
		// under the moved cell, so nothing clears.
		assertFalse(check(1, 0, 1, 0, 1, 1, 1, 2, 2, 10, 1));
		assertArrayEquals(new int[0], clearedCells());
	}

	@Test
	public void fourInALineLeaveABonusOnTheMovedCell() throws Exception {
		// Cells 40 to 43 form a row of four. The other three clear, and the moved cell 43 becomes
		// type 7 or 8.
		assertTrue(check(3, 4, 2, 40, 2, 41, 2, 42, 2, 43, 2));
		assertArrayEquals(new int[] {40, 41, 42}, clearedCells());
		assertTrue(type[43] == 7 || type[43] == 8);
	}

	@Test
	public void aBonusInALineKillsEveryZombieOfThatColour() throws Exception {
		// The type 8 in the row with 70 and 71 takes every colour-3 zombie, so 5 and 99 clear too
		// while colour-1 cell 6 stays. The bonus cell is emptied rather than marked.
		assertTrue(check(1, 7, 3, 70, 3, 71, 3, 72, 8, 99, 3, 5, 3, 6, 1));
		assertArrayEquals(new int[] {5, 70, 71, 99}, clearedCells());
		assertEquals(0, type[72]);
		assertEquals(1, type[6]);
	}
}
