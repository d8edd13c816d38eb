import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** PathFinder's A* on the 10x10 map: around blocked cells, no path when walled in, nothing outside the map. */
public class PathFinderTest {

	private static PathFinder find(String walls, int fromX, int fromY, int toX, int toY, boolean found) {
		for (int i = 0; i < 100; i++) {
			ZombieGameCanvas.pathGrid[i % 10][i / 10] = walls.indexOf(" " + i + " ") >= 0 ? 1 : 0;
		}
		PathFinder finder = new PathFinder();
		assertEquals(found, finder.findPath(fromX, fromY, toX, toY));
		return finder;
	}

	@Test
	public void findsTheShortestPathAroundBlockedCells() {
		// a wall across column 1 from row 0 to row 2: from (0,0) to (2,0) the path goes below it
		PathFinder finder = find(" 1 11 21 ", 0, 0, 2, 0, true);
		assertEquals(8, finder.pathLength);
		int[] xs = new int[8];
		int[] ys = new int[8];
		System.arraycopy(finder.pathX, 1, xs, 0, 8);
		System.arraycopy(finder.pathY, 1, ys, 0, 8);
		// recorded from the target back to the first step
		assertArrayEquals(new int[] {2, 2, 2, 2, 1, 0, 0, 0}, xs);
		assertArrayEquals(new int[] {0, 1, 2, 3, 3, 3, 2, 1}, ys);
		assertEquals("2,0,2,1,2,2,2,3,1,3,0,3,0,2,0,1,", finder.pathLog);
	}

	@Test
	public void noPathWhenWalledInOrOutsideTheMap() {
		PathFinder walled = find(" 1 10 ", 0, 0, 5, 5, false);
		assertEquals("", walled.pathLog);
		find(" 45 54 56 65 ", 9, 9, 5, 5, false);
		find("", 0, 0, 10, 0, false);
		find("", -1, 0, 3, 3, false);
		assertEquals(18, find("", 9, 9, 0, 0, true).pathLength);
	}
}
