import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: the game is lost when at most one free cell is left, or when ACTION's score drains to 0; right soft leads to the level select. */
public class GameOverTest {

	@Test(timeout = 60000)
	public void aFullBoardOrADrainedScoreEndsTheGame() throws Exception {
		Game.toMainMenu();
		Game.startLevel(0);
		int[] type = Game.board("cellType");
		Game.setUp(() -> {
			Game.emptyBoard();
			for (int i = 1; i < 100; i++) {
				type[i] = i % 4 + 1;
			}
			return null;
		});
		Game.awaitState(9);
		Game.key(Game.RIGHT_SOFT);
		Game.awaitState(11);

		Game.key(Game.LEFT_SOFT);
		Game.key(Game.LEFT_SOFT);
		Game.awaitState(1);
		Game.startLevel(1);
		assertEquals(Game.model().targetScores[1] / 2, Game.score());
		Game.setUp(() -> {
			Game.set(ZombieGameCanvas.class, "score", Integer.valueOf(1));
			return null;
		});
		Game.awaitState(9);
		assertEquals(0, Game.score());
	}
}
