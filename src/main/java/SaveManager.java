/*
 * Persists the per-mode progress totals and per-level scores held on the game canvas into an RMS
 * record store, and reads them back. saveGame deletes the named store, recreates it and adds one
 * record filled by writeState. loadGame reads the first record through readState, and canLoadGame
 * reports whether any record exists. All three share the static recordStore field, so their calls
 * must not overlap.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Saves and loads the game progress in an RMS record store.
 */
public final class SaveManager
{
	/**
	 * Shared by every method; canLoadGame resets it to null after closing, while saveGame and
	 * loadGame leave it set after closing.
	 */
	private static RecordStore recordStore = null;

	// For each mode: its progress value followed by one score per level.
	private static void writeState(DataOutputStream stream) {

		System.out.println("saveGame(data) - in");

		try {

			// The layout is three blocks, each one total followed by Config.levelCount ints, so
			// with 10 levels the record is 33 ints, or 132 bytes; readState must read the same
			// order.
			stream.writeInt(GameMidlet.gameCanvas.arcadeTotal);
			for (int i = 0; i < Config.levelCount; i++) {
				System.out.println("SAVE ARCADE :" + i);
				stream.writeInt(GameMidlet.gameCanvas.arcadeScores[i]);

			}
			stream.writeInt(GameMidlet.gameCanvas.actionTotal);

			for (int i = 0; i < Config.levelCount; i++) {
				System.out.println("SAVE ACTION :" + i);
				stream.writeInt(GameMidlet.gameCanvas.actionScores[i]);
			}

			stream.writeInt(GameMidlet.gameCanvas.relaxTotal);

			for (int i = 0; i < Config.levelCount; i++) {
				System.out.println("SAVE RELAX :" + i);
				stream.writeInt(GameMidlet.gameCanvas.relaxScores[i]);
			}

		} catch (Exception exception) {
			// A failure mid-write is only logged, so the record can hold a truncated block.
			System.out.println("Error saveGame: " + exception);
		}
		System.out.println("saveGame(data) - out");
	}

	public final void saveGame(String storeName) {

		System.out.println("saveGame() - in");

		// Dropping the old store first means the store ends up holding just the one record added
		// below.
		deleteSavedGame(storeName);

		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);

			if (storeName == "B")
				writeState(dataStream);
			else if(storeName == "A")
			{
				System.out.println("saveGame(data) - in");
				
				System.out.println("saveGame(data) - out");
			}
				
			
			recordStore.addRecord(byteStream.toByteArray(), 0,
					byteStream.toByteArray().length);
			recordStore.closeRecordStore();
		} catch (Exception saveException) {
			System.out.println(saveException.toString());
			// Removing the store after a failure keeps a half-written save from being loaded or
			// reported by canLoadGame.
			deleteSavedGame(storeName);
		} finally {
			// This runs even after the normal close, and any exception from closing again is
			// ignored.
			if (recordStore != null)
				try {
					recordStore.closeRecordStore();
				} catch (Exception exception) {
				}
		}

		System.out.println("saveGame() - out");

	}

	private static void deleteSavedGame(String storeName) {
		System.out.println("deleteSavedGame(boolean) - in");
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception exception) {
			System.out.println(exception.toString());
		}
		System.out.println("deleteSavedGame(boolean) - out");
	}

	private static void readState(DataInputStream stream){
		System.out.println("loadGame(data) - in");

		try {
			// Fields are read in the order writeState wrote them; a short record throws partway
			// and leaves the later fields at their previous values.
			GameMidlet.gameCanvas.arcadeTotal = stream.readInt();
			for (int i = 0; i < Config.levelCount; i++) {
				GameMidlet.gameCanvas.arcadeScores[i] = stream.readInt();
				ZombieGameCanvas.logMessage("arcadeScore[" + i + "] = " + GameMidlet.gameCanvas.arcadeScores[i]);
			}
			GameMidlet.gameCanvas.actionTotal = stream.readInt();
			for (int i = 0; i < Config.levelCount; i++)
				GameMidlet.gameCanvas.actionScores[i] = stream.readInt();

			GameMidlet.gameCanvas.relaxTotal = stream.readInt();
			for (int i = 0; i < Config.levelCount; i++)
				GameMidlet.gameCanvas.relaxScores[i] = stream.readInt();

		} catch (Exception exception) {
			System.out.println("error loadGame: " + exception);
		}
		System.out.println("loadGame(data) - out");
	}

	public final void loadGame(String storeName) {

		System.out.println("loadGame() - in");

		try {

			// Passing false means a missing store throws instead of being created, so control
			// falls to the catch below.
			recordStore = RecordStore.openRecordStore(storeName, false);

			RecordEnumeration records = recordStore
					.enumerateRecords(null, null, false);

			// Only the first enumerated record is read: the break ends the loop after one pass,
			// and an empty store makes nextRecordId throw.
			for (int recordId = records.nextRecordId();;) {
				byte record[] = recordStore.getRecord(recordId);
				DataInputStream dataStream = new DataInputStream(
						new ByteArrayInputStream(record));

				if(storeName == "B")
					readState(dataStream);
				else if(storeName == "A")
				{
					System.out.println("loadGame(data) - in");
					
					System.out.println("loadGame(data) - out");
				}
					
				break;
			}

			recordStore.closeRecordStore();

		} catch (Exception loadException) {
			System.out.println(loadException.toString());
		} finally {
			if (recordStore != null)
				try {
					recordStore.closeRecordStore();
				} catch (Exception exception) {
				}
		}

		System.out.println("loadGame() - out");
	}

	public static boolean canLoadGame(String storeName) {
		System.out.println("canLoadGame() - in");
		boolean flag = false;

		try {
			// A missing store throws here, which leaves the result false.
			recordStore = RecordStore.openRecordStore(storeName, false);

			flag = recordStore.enumerateRecords(null, null, false)
					.numRecords() > 0;

			recordStore.closeRecordStore();

			// Clearing the field after a successful close stops the check below from closing the
			// store twice.
			recordStore = null;
			System.gc();
		} catch (Exception exception) {
			flag = false;
		}

		if (recordStore != null)
			try {
				recordStore.closeRecordStore();
			} catch (Exception closeException) {
			}

		recordStore = null;
		System.gc();

		System.out.println("canLoadGame() - out");

		return flag;
	}
}
