/*
 * Starts the game once to take its font. It then checks measureWidth on short strings and the
 * lines wrapText gives at the width of "AAA BBB ".
 */
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The bitmap font's widths and TextLayout's word wrap, with the game's own font. */
public class TextTest {

	private static BitmapFont font;

	@BeforeClass
	public static void gameFont() throws Exception {
		Game.toMainMenu();
		font = Game.canvas().fontProvider;
	}

	/**
	 * Drops the last two entries wrapText returns, so only the text lines are compared.
	 */
	private static List wrap(String text, int width) {
		TextLayout layout = new TextLayout();
		layout.baseFont = ZombieGameCanvas.font;
		List lines = layout.wrapText(text, width);
		return lines.subList(0, lines.size() - 2);
	}

	@Test
	public void measureWidthSkipsEscapesAndUnknownCharacters() {
		// A is 7 wide and the space is 4, so "A B" is 18. A backslash and the character after it
		// add nothing, and neither do 'a' and '~'.
		assertEquals(7 + 4 + 7, font.measureWidth("A B"));
		assertEquals(7, font.measureWidth("\\AA"));
		assertEquals(7, font.measureWidth("a~A"));
		assertEquals(0, font.measureWidth(""));
	}

	@Test
	public void wrapTextBreaksAtSpacesAndNewlines() {
		int width = font.measureWidth("AAA BBB ");
		// Each line keeps its trailing space, and a word that would pass the width starts the next
		// line.
		assertEquals("[AAA BBB , CCC , DDDD]", wrap("AAA BBB CCC DDDD", width).toString());
		assertEquals("[AB, CD EF]", wrap("AB\nCD EF", width).toString());
		assertEquals("[, AB]", wrap("\nAB", width).toString());
		assertEquals("[AB]", wrap("AB\n", width).toString());
		// Ten A's with no space are not split, and here the newline stays on the line, unlike
		// after AB above.
		assertEquals("[AAAAAAAAAA\n, CD]", wrap("AAAAAAAAAA\nCD", width).toString());
	}
}
