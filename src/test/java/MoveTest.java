import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: pick a zombie, walk it along the shown path, a line of three dies and scores; no line lets the previews rise. */
public class MoveTest {

	@Test(timeout = 60000)
	public void aMoveWalksTheZombieAndClearsTheLine() throws Exception {
		Game.toMainMenu();
		Game.startLevel(0);
		int[] type = Game.board("cellType");
		Game.setUp(() -> {
			Game.emptyBoard();
			type[0] = 1;
			type[1] = 1;
			type[22] = 1;
			type[99] = 2;
			Game.board("pendingSpawn")[55] = 3;
			return null;
		});

		Game.move(2, 2, 2, 0);
		int[] arrows = Game.board("pathX");
		Game.await("the path's arrows", () -> arrows[0] == 2 && arrows[1] == 2 && arrows[2] == -9999);
		Game.key('5');
		assertEquals(0, type[22]);
		Game.await("the line of three to score 30", () -> Game.score() == 30);
		assertEquals(0, type[0] + type[1] + type[2]);
		assertEquals(3, Game.board("pendingSpawn")[55]);

		// a move that makes no line: the previewed zombie rises and new previews appear
		Game.move(9, 9, 8, 9);
		Game.key('5');
		Game.await("the previewed zombie to rise", () -> type[55] == 3);
		assertEquals(2, type[98]);
		Game.await("new previews", () -> Game.count(Game.board("pendingSpawn")) == Config.spawnCounts[1]);

		// a tap picks the cell under it on the centred board; a bonus then lines up with the zombie that rises beside it
		Game.setUp(() -> {
			Game.emptyBoard();
			type[0] = 1;
			type[22] = 7;
			Game.board("pendingSpawn")[1] = 1;
			return null;
		});
		int cell = ((Integer) Game.get(ZombieGameCanvas.class, null, "cellSize")).intValue();
		int left = ((Integer) Game.get(Game.canvas(), "boardLeft")).intValue();
		int top = ((Integer) Game.get(Game.canvas(), "boardTop")).intValue();
		Game.canvas().pointerPressed(left + 3 * cell - 1, top + 2 * cell + 1);
		assertEquals(2, Game.get(Game.canvas(), "pathStartX"));
		Game.cursorTo(2, 0);
		Game.key('5');
		Game.await("the risen zombie's line with the bonus", () -> Game.score() > 30);
		assertEquals(0, type[0] + type[1]);

		// a walled-in zombie cannot reach a free cell: the cross shows and 5 does not move it
		Game.setUp(() -> {
			Game.emptyBoard();
			type[0] = 1;
			type[1] = 2;
			type[10] = 3;
			return null;
		});
		Game.move(0, 0, 5, 5);
		Game.await("the cross", () -> (Boolean) Game.get(Game.canvas(), "crossVisible"));
		Game.key('5');
		Thread.sleep(200);
		assertEquals(1, type[0]);
		assertEquals(0, type[55]);
	}
}
