/*
 * Seeds an arcade score of 120 and opens SCORE, so the table screen starts in name entry. It types
 * a name with the picker keys, saves it, then reads the row back from the HS0 record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 10: a qualifying arcade total opens a new row for a name picked with the letter picker, saved in "HS0". */
public class HighScoreTest {

	@Test(timeout = 60000)
	public void aQualifyingTotalIsEnteredWithANameAndSaved() throws Exception {
		Game.toMainMenu();
		// This is set before SCORE is chosen, so the table screen opens in state 0 with 120 to
		// enter.
		Game.canvas().arcadeScores[0] = 120;
		Game.mainMenu(3);
		Grid grid = GameMidlet.menuScreen;
		assertEquals(0, Game.get(grid, "state"));

		// This exact sequence of picker keys must leave ZA in the name buffer.
		grid.keyPressed('6');
		grid.keyPressed('5');
		grid.keyPressed('4');
		grid.keyPressed('5');
		grid.keyPressed('5');
		grid.keyPressed(Game.RIGHT_SOFT);
		assertEquals("ZA", Game.get(grid, "nameBuffer").toString());
		grid.keyPressed(Game.LEFT_SOFT);
		assertEquals(2, Game.get(grid, "state"));
		assertFalse(Game.canvas().scoreChanged);

		RecordStore store = RecordStore.openRecordStore("HS0", false);
		// Reads the first record of HS0 as a stream. The two leading ints and the second string
		// are skipped, so only the name and the score are checked.
		DataInputStream row = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId())));
		store.closeRecordStore();
		row.readInt();
		row.readInt();
		assertEquals("ZA", row.readUTF());
		row.readUTF();
		assertEquals(120, row.readInt());

		// Leaving the table returns to main menu state 1 and clears the MIDlet's reference to the
		// table screen.
		grid.keyPressed(Game.LEFT_SOFT);
		assertEquals(1, Game.canvas().screenState);
		assertNull(GameMidlet.menuScreen);
	}
}
