import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: the level is won, scored and the next one unlocked; after level 30 the mode's message leads to the main menu. */
public class LevelCompleteTest {

	@Test(timeout = 60000)
	public void clearingTheLastSpecialTileWinsTheLevel() throws Exception {
		Game.toMainMenu();
		Game.winFirstLevel();
		ZombieGameCanvas game = Game.canvas();
		assertEquals(30, game.arcadeScores[0]);
		assertEquals("level 2 unlocked", 0, game.arcadeScores[1]);
		assertEquals(30, game.arcadeTotal);
		String text = (String) Game.get(game, "winText");
		assertTrue(text, text.indexOf("LEVEL 1 \n COMPLETED") >= 0 && text.indexOf("TOTAL \n 30") >= 0);

		Game.key(Game.RIGHT_SOFT);
		Game.awaitState(14);
		assertEquals(2, Game.get(game, "currentLevel"));
		assertEquals(Game.layout(2), Game.ground());

		// RELAX at level 30: reaching the target ends the mode, even on a board with no free cell left
		Game.key(Game.RIGHT_SOFT);
		Game.keys('8', 2);
		Game.key('5');
		Game.awaitState(1);
		Game.startLevel(2);
		Game.setUp(() -> {
			Game.set(game, "currentLevel", Integer.valueOf(30));
			Game.set(ZombieGameCanvas.class, "score", Integer.valueOf(Game.model().targetScores[30]));
			java.util.Arrays.fill(Game.board("cellType"), 1);
			return null;
		});
		Game.awaitState(15);
		assertEquals(0, game.relaxScores[30]);
		Game.key(Game.RIGHT_SOFT);
		Game.awaitState(18);
		assertTrue(((String) Game.get(game, "winText")).indexOf("RELAX MODE COMPLETED") >= 0);
		Game.key(Game.RIGHT_SOFT);
		Game.awaitState(1);
	}
}
