import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 1: logo, splash, the "SOUNDS ?" prompt, then the main menu moved and chosen with keys or a tap. */
public class StartTest {

	@Test(timeout = 60000)
	public void startShowsLogoSplashPromptThenTheMainMenu() throws Exception {
		Game.start("memory");
		Game.awaitState(4);
		Game.awaitState(7);
		Game.key(Game.LEFT_SOFT);
		Game.awaitState(1);
		assertFalse(Game.canvas().musicOn);
		String[] items = (String[]) Game.get(Game.canvas(), "mainMenuItems");
		assertEquals("NEW GAME OPTIONS HELP SCORE QUIT", String.join(" ", items));

		Game.key('8');
		Game.key(-2);
		assertEquals(2, Game.get(Game.canvas(), "mainMenuIndex"));
		Game.key('2');
		Game.key(-1);
		Game.key('2');
		assertEquals(4, Game.get(Game.canvas(), "mainMenuIndex"));

		// a tap on the second button (OPTIONS) chooses it
		int top = 220 - items.length * (20 + 4) >> 1;
		Game.canvas().pointerPressed(88, top + 22 + 10);
		assertEquals(3, Game.canvas().screenState);
		Game.key(Game.LEFT_SOFT);
		Game.key(-1);
		Game.key(-5);
		assertEquals(2, Game.canvas().screenState);
	}
}
