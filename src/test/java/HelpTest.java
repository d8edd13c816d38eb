/*
 * Opens HELP from the main menu and checks the wrapped instruction lines. It then moves the scroll
 * offset with held keys and with a pointer drag, and goes back with left soft.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 3: HELP shows the wrapped INSTRUCTIONS text, scrolled with down and up or a drag; left soft goes back. */
public class HelpTest {

	/**
	 * The offset is 0 at the top and goes negative as the text moves up.
	 */
	private static int scroll() throws Exception {
		return ((Integer) Game.get(Game.canvas(), "scrollOffset")).intValue();
	}

	@Test(timeout = 60000)
	public void helpShowsTheInstructionsAndScrolls() throws Exception {
		Game.toMainMenu();
		Game.mainMenu(2);
		Game.awaitState(8);
		Vector lines = (Vector) Game.get(ZombieGameCanvas.class, null, "textLines");
		assertTrue(lines.size() > 10);
		assertTrue(((String) lines.elementAt(0)).startsWith("MOVE THE CURSOR"));
		assertNull(StringTable.lookup("NOT IN THE TABLE"));

		// Each key is held between its press and its release, so the text goes on scrolling while
		// the wait polls the offset.
		Game.canvas().keyPressed(-2);
		Game.await("the text scrolled down", () -> scroll() < -20);
		Game.canvas().keyReleased(-2);
		Game.canvas().keyPressed('2');
		Game.await("the text scrolled back to the top", () -> scroll() == 0);
		Game.canvas().keyReleased('2');

		// The offset follows the drag exactly: from y 100 to y 60 is 40 pixels up, which gives
		// -40.
		Game.canvas().pointerPressed(80, 100);
		Game.canvas().pointerDragged(80, 60);
		assertEquals(-40, scroll());
		Game.canvas().pointerReleased(80, 60);

		Game.key(Game.LEFT_SOFT);
		assertEquals(1, Game.canvas().screenState);
	}
}
