/*
 * Draws a horizontal A–Z letter strip inside a menu button and tracks which letter is selected,
 * using static state shared by every caller. computeMaxCharWidth must run before drawPicker,
 * because every letter's slot width comes from maxCharWidth; at its starting value of 0, all
 * letters would be drawn at one x. setBaseY sets the strip's vertical position, next and previous
 * move the selection with wraparound, and currentLetter returns the selected letter.
 */
import javax.microedition.lcdui.Graphics;

public final class LetterPicker {
	/**
	 * The 26 selectable letters; next and previous keep selectedIndex within 0..25.
	 */
	private static char[] letters = 
		new char[] {'A','B','C','D','E','F','G','H','I','J',
			    'K','L','M','N','O','P','Q','R','S','T',
			    'U','V','W','X','Y','Z'};
	
	private static int baseY = 0;
	/**
	 * Slot width in pixels for every letter; it only ever grows, because computeMaxCharWidth never
	 * resets it.
	 */
	private static int maxCharWidth = 0;
	private static int selectedIndex = 0;
	/**
	 * Cleared and refilled on each currentLetter call.
	 */
	private static StringBuffer letterBuffer = new StringBuffer();
	
	/**
	 * Measures each letter followed by a space, so the slot includes a gap, and keeps the widest
	 * result.
	 */
	public static void computeMaxCharWidth() {
		for(int i = 0; i < LetterPicker.letters.length; i ++) {
			if (GameMidlet.gameCanvas.fontProvider.measureWidth(new StringBuffer().append(
					LetterPicker.letters[i]).append(" ").toString()) > maxCharWidth) {
				maxCharWidth = GameMidlet.gameCanvas.fontProvider.measureWidth(new StringBuffer().append(
						LetterPicker.letters[i]).append(" ").toString());
			}
		}
	}
	
	public static void setBaseY(int i){
		baseY = i;
	}

	public static String currentLetter() {
		letterBuffer.setLength(0);
		return letterBuffer.append(letters[selectedIndex]).toString();
	}

	public static void drawPicker(Graphics g) {
		System.out.println(new StringBuffer().append("actual char ")
				.append(selectedIndex).toString());
		// Resets the clip to the whole screen so that no narrower clip cuts off the wrapped letter
		// copies or the side buttons.
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		GameMidlet.gameCanvas.menuButtonSprite.setFrame(0);
		// Centers the button horizontally at baseY as the frame behind the letters.
		GameMidlet.gameCanvas.menuButtonSprite.setPosition((ScreenSize.width - GameMidlet.gameCanvas.menuButtonSprite
				.getWidth()) >> 1, baseY);
		GameMidlet.gameCanvas.menuButtonSprite.paint(g);
		// Each letter is drawn three times so the strip wraps around on both sides
		for (int i = 0; i < letters.length; i++) {
			// x = (i - selectedIndex) * maxCharWidth + half the screen - a quarter slot, so the
			// selected letter lands near the center. Example: with a 240 screen, slot 20 and
			// selectedIndex 3, i = 3 gives 0 + 120 - 5 = 115 and i = 4 gives 135. The y offset
			// centers the font vertically in the button.
			GameMidlet.gameCanvas.fontProvider.drawText(
					g,
					(-maxCharWidth * selectedIndex + maxCharWidth * i + (ScreenSize.width >> 1))
							- (maxCharWidth >> 2),
					baseY
							+ ((GameMidlet.gameCanvas.menuButtonSprite.getHeight() - GameMidlet.gameCanvas.fontProvider
									.getHeight()) >> 1), new StringBuffer()
							.append(letters[i]).append("").toString());
			// This copy is shifted one full alphabet to the right, so A follows again after Z.
			GameMidlet.gameCanvas.fontProvider
					.drawText(
							g,
							(-maxCharWidth * selectedIndex + maxCharWidth
									* (i + letters.length) + (ScreenSize.width >> 1))
									- (maxCharWidth >> 2),
							baseY
									+ ((GameMidlet.gameCanvas.menuButtonSprite.getHeight() - GameMidlet.gameCanvas.fontProvider
											.getHeight()) >> 1),
							new StringBuffer().append(letters[i]).append("")
									.toString());
			// This copy is shifted one alphabet to the left, so the end of the alphabet shows
			// before A.
			GameMidlet.gameCanvas.fontProvider
					.drawText(
							g,
							(-maxCharWidth * selectedIndex + maxCharWidth
									* (i - letters.length) + (ScreenSize.width >> 1))
									- (maxCharWidth >> 2),
							baseY
									+ ((GameMidlet.gameCanvas.menuButtonSprite.getHeight() - GameMidlet.gameCanvas.fontProvider
											.getHeight()) >> 1),
							new StringBuffer().append(letters[i]).append("")
									.toString());
		}
		GameMidlet.gameCanvas.menuButtonSprite.setFrame(0);
		// Places a button three quarters off the left edge, so only its right quarter shows behind
		// the left arrow.
		GameMidlet.gameCanvas.menuButtonSprite
				.setPosition(
						-(GameMidlet.gameCanvas.menuButtonSprite.getWidth() / 4 * 3),
						baseY);
		GameMidlet.gameCanvas.menuButtonSprite.paint(g);
		GameMidlet.gameCanvas.menuButtonSprite.setFrame(0);
		// Only the left quarter of this button shows, at the right edge.
		GameMidlet.gameCanvas.menuButtonSprite.setPosition(ScreenSize.width
				- (GameMidlet.gameCanvas.menuButtonSprite.getWidth() / 4), baseY);
		GameMidlet.gameCanvas.menuButtonSprite.paint(g);
		// Centers "<" in the visible quarter: with a 120-wide sprite the quarter is 30 wide, so a
		// 10-wide glyph goes at x = (30 - 10) / 2 = 10.
		GameMidlet.gameCanvas.fontProvider
				.drawText(
						g,
						((GameMidlet.gameCanvas.menuButtonSprite.getWidth() / 4) - GameMidlet.gameCanvas.fontProvider
								.measureWidth("<")) >> 1,
						baseY
								+ ((GameMidlet.gameCanvas.menuButtonSprite.getHeight() - GameMidlet.gameCanvas.fontProvider
										.getHeight()) >> 1), "<");
		// Centers ">" in the rightmost quarter: a 240 screen, a 30 quarter and a 10-wide glyph
		// give 240 - 20 = 220.
		GameMidlet.gameCanvas.fontProvider
				.drawText(
						g,
						ScreenSize.width
								- ((GameMidlet.gameCanvas.menuButtonSprite.getWidth() / 4 + GameMidlet.gameCanvas.fontProvider
										.measureWidth(">")) >> 1),
						baseY
								+ ((GameMidlet.gameCanvas.menuButtonSprite.getHeight() - GameMidlet.gameCanvas.fontProvider
										.getHeight()) >> 1), ">");
		g.setColor(0);
		// A black outline that is maxCharWidth wide and centered on the screen marks the selected
		// slot.
		g.drawRect((ScreenSize.width - maxCharWidth) >> 1, baseY, maxCharWidth,
					GameMidlet.gameCanvas.menuButtonSprite.getHeight());
	}

	/**
	 * Advances the selection, wrapping from Z (25) back to A (0).
	 */
	public static void next() {
		if (selectedIndex < letters.length - 1) {
			selectedIndex++;
		} else {
			selectedIndex = 0;
		}
	}

	/**
	 * Steps back, wrapping from A to Z.
	 */
	public static void previous() {
		if (selectedIndex > 0) {
			selectedIndex--;
		} else {
			selectedIndex = letters.length - 1;
		}
	}
}
