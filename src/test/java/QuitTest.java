/*
 * Picks QUIT and waits until the emulator no longer reports the game's MIDlet as current.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11: QUIT ends the MIDlet. */
public class QuitTest {

	@Test(timeout = 60000)
	public void quitEndsTheMidlet() throws Exception {
		Game.toMainMenu();
		Game.mainMenu(4);
		Game.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
	}
}
