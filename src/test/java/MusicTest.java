/*
 * Turns music on at the prompt and toggles it twice in OPTIONS. It then starts a level and hides
 * the canvas, reading the sound player's first channel after each step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: music on at the prompt, toggled in OPTIONS; menu.mid in the menus, game.mid in play, stopped on hideNotify. */
public class MusicTest {

	/**
	 * This slot is null once music is switched off or stopped.
	 */
	private static Object player() throws Exception {
		return ((Object[]) Game.get(GameMidlet.soundPlayer, "players"))[0];
	}

	/**
	 * The track on the first channel is 0 in the menus, 1 in play and -1 once stopped.
	 */
	private static int track() throws Exception {
		return ((int[]) Game.get(GameMidlet.soundPlayer, "currentTracks"))[0];
	}

	@Test(timeout = 60000)
	public void musicFollowsTheOptionAndTheScreen() throws Exception {
		Game.start("memory");
		Game.awaitState(7);
		// Right soft at the prompt turns music on, where Game.toMainMenu uses left soft.
		Game.key(Game.RIGHT_SOFT);
		Game.awaitState(1);
		assertTrue(Game.canvas().musicOn);
		assertEquals(0, track());

		Game.mainMenu(1);
		Game.awaitState(3);
		Game.key('5');
		assertEquals("MUSIC OFF", ((String[]) Game.get(Game.canvas(), "optionMenuItems"))[0]);
		assertNull(player());
		Game.key('5');
		assertEquals("MUSIC ON", ((String[]) Game.get(Game.canvas(), "optionMenuItems"))[0]);
		assertEquals(0, track());
		Game.canvas().pointerPressed(88, 5); // outside every button
		assertEquals(3, Game.canvas().screenState);
		assertEquals("MUSIC ON", ((String[]) Game.get(Game.canvas(), "optionMenuItems"))[0]);

		Game.key(Game.LEFT_SOFT);
		Game.awaitState(1);
		// Moves the menu cursor up one item off OPTIONS, so that the item 0 picked by startLevel
		// is NEW GAME.
		Game.key('2');
		Game.startLevel(0);
		assertEquals(1, track());
		Game.canvas().hideNotify();
		assertNull(player());
		assertEquals(-1, track());
	}
}
