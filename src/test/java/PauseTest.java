import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: right soft in play opens CONTINUE / MUSIC / MAIN MENU; losing the screen pauses too. */
public class PauseTest {

	@Test(timeout = 60000)
	public void playPausesByKeyAndByLosingTheScreen() throws Exception {
		Game.toMainMenu();
		Game.startLevel(0);
		Game.key(Game.RIGHT_SOFT);
		assertEquals(16, Game.canvas().screenState);
		Game.key('5');
		assertEquals(14, Game.canvas().screenState);

		// the last key was an arrow: hiding must still pause, not move the cursor
		Game.key(-2);
		Game.canvas().hideNotify();
		assertEquals(16, Game.canvas().screenState);

		Game.key('8');
		Game.key('5');
		assertEquals("MUSIC ON", ((String[]) Game.get(Game.canvas(), "pauseMenuItems"))[1]);
		Game.key('8');
		Game.key('5');
		Game.awaitState(1);
	}
}
