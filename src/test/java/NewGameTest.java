import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: NEW GAME, a mode, the level select (a locked level does not start), then the level's board. */
public class NewGameTest {

	@Test(timeout = 60000)
	public void newGameOpensTheFirstLevelsBoard() throws Exception {
		Game.toMainMenu();
		Game.toLevelSelect(0);
		Game.key('6');
		Game.key('5');
		Thread.sleep(200);
		assertEquals("level 2 is locked", 11, Game.canvas().screenState);

		Game.key('4');
		Game.key('5');
		Game.awaitState(14);
		assertEquals(Game.layout(1), Game.ground());
		int zombies = Game.model().zombieCounts[1];
		assertEquals(zombies, Game.count(Game.board("cellType")));
		assertEquals(zombies, Game.count(Game.board("pendingSpawn")));
	}
}
