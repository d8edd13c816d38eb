/*
 * Opens the score screen directly through showMenu, once for the class. Each case overwrites the
 * first table's nine scores and own-row flags, then drives isQualifying and addScore.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Grid's table rules: isQualifying and addScore keep the nine rows in order and keep the player's own rows. */
public class ScoreTableTest {

	private static Grid table;

	@BeforeClass
	public static void scoreScreen() throws Exception {
		Game.toMainMenu();
		GameMidlet.instance.showMenu();
		table = GameMidlet.menuScreen;
	}

	/**
	 * Returns the live first row of the private table, so writes through it reach the Grid.
	 */
	private static int[] scores() throws Exception {
		return ((int[][]) Game.get(table, "scores"))[0];
	}

	/**
	 * Copies nine scores in and sets every row's own flag to the same value.
	 */
	private static void fill(int[] scores, boolean own) throws Exception {
		System.arraycopy(scores, 0, scores(), 0, 9);
		java.util.Arrays.fill(((boolean[][]) Game.get(table, "ownEntries"))[0], own);
	}

	@Test
	public void newScoresAreInsertedInOrderAndTheLowestDrops() throws Exception {
		// With every row at 0, a score of 0 does not qualify.
		fill(new int[9], false);
		assertFalse(table.isQualifying(0));
		int[] added = {50, 80, 20, 10, 30, 60, 70, 90, 40};
		for (int i = 0; i < added.length; i++) {
			table.addScore(added[i]);
		}
		assertArrayEquals(new int[] {90, 80, 70, 60, 50, 40, 30, 20, 10}, scores());
		// A score equal to the lowest row does not qualify. 15 beats 10 and replaces it, and 5
		// then changes nothing.
		assertFalse(table.isQualifying(10));
		assertTrue(table.isQualifying(15));
		table.addScore(15);
		assertArrayEquals(new int[] {90, 80, 70, 60, 50, 40, 30, 20, 15}, scores());
		table.addScore(5);
		assertArrayEquals(new int[] {90, 80, 70, 60, 50, 40, 30, 20, 15}, scores());
	}

	@Test
	public void thePlayerKeepsFourRowsAmongHigherScores() throws Exception {
		fill(new int[] {900, 800, 700, 600, 500, 400, 300, 200, 100}, false);
		// No row is marked as the player's own here, so 5 qualifies although it is below all nine.
		assertTrue(table.isQualifying(5));
		table.addScore(5);
		table.addScore(7);
		assertArrayEquals(new int[] {900, 800, 700, 600, 500, 400, 300, 7, 5}, scores());
		table.addScore(650);
		assertArrayEquals(new int[] {900, 800, 700, 650, 600, 500, 400, 7, 5}, scores());
		// Adding 1 drops 400, the lowest row that addScore did not add, and keeps 7, 5 and 1.
		table.addScore(1);
		assertArrayEquals(new int[] {900, 800, 700, 650, 600, 500, 7, 5, 1}, scores());
		assertFalse(table.isQualifying(1));
		assertTrue(table.isQualifying(2));
	}
}
