import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 9: a level won in one run is unlocked, with its score and the mode's total, at the next start. */
public class SavedProgressTest {

	/** One run of the game on the file record store: "win" wins ARCADE level 1, "check" reads the progress back. */
	public static void main(String[] args) {
		try {
			Game.start("file");
			Game.awaitState(7);
			Game.key(Game.LEFT_SOFT);
			Game.awaitState(1);
			if (args[0].equals("win")) {
				Game.winFirstLevel();
			} else {
				ZombieGameCanvas game = Game.canvas();
				assertEquals(30, game.arcadeScores[0]);
				assertEquals(30, game.arcadeTotal);
				Game.toLevelSelect(0);
				Game.key('6');
				Game.key('5');
				Game.awaitState(14);
				assertEquals(2, Game.get(game, "currentLevel"));
			}
		} catch (Throwable failure) {
			failure.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	private static int run(File home, String step) throws Exception {
		Process run = Game.fork(SavedProgressTest.class, home, step);
		if (!run.waitFor(90, TimeUnit.SECONDS)) {
			run.destroyForcibly();
			return -1;
		}
		return run.exitValue();
	}

	@Test(timeout = 60000)
	public void aWonLevelIsUnlockedAtTheNextStart() throws Exception {
		File home = Files.createTempDirectory("zombiequest").toFile();
		assertEquals(0, run(home, "win"));
		assertEquals(0, run(home, "check"));
	}
}
