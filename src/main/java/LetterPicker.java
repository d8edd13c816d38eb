import javax.microedition.lcdui.Graphics;

public final class LetterPicker {
	private static char[] letters = 
		new char[] {'A','B','C','D','E','F','G','H','I','J',
			    'K','L','M','N','O','P','Q','R','S','T',
			    'U','V','W','X','Y','Z'};
	
	private static int baseY = 0;
	private static int maxCharWidth = 0;
	private static int selectedIndex = 0;
	private static StringBuffer letterBuffer = new StringBuffer();
	
	public static void computeMaxCharWidth() {
		for(int i = 0; i < LetterPicker.letters.length; i ++) {
			if (X.game.textRenderer.measureWidth(new StringBuffer().append(
					LetterPicker.letters[i]).append(" ").toString()) > maxCharWidth) {
				maxCharWidth = X.game.textRenderer.measureWidth(new StringBuffer().append(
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
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		X.game.menuButtonSprite.setFrame(0);
		X.game.menuButtonSprite.setPosition((ScreenSize.width - X.game.menuButtonSprite
				.getWidth()) >> 1, baseY);
		X.game.menuButtonSprite.paint(g);
		// Each letter is drawn three times so the strip wraps around on both sides
		for (int i = 0; i < letters.length; i++) {
			X.game.textRenderer.drawText(
					g,
					(-maxCharWidth * selectedIndex + maxCharWidth * i + (ScreenSize.width >> 1))
							- (maxCharWidth >> 2),
					baseY
							+ ((X.game.menuButtonSprite.getHeight() - X.game.textRenderer
									.getHeight()) >> 1), new StringBuffer()
							.append(letters[i]).append("").toString());
			X.game.textRenderer
					.drawText(
							g,
							(-maxCharWidth * selectedIndex + maxCharWidth
									* (i + letters.length) + (ScreenSize.width >> 1))
									- (maxCharWidth >> 2),
							baseY
									+ ((X.game.menuButtonSprite.getHeight() - X.game.textRenderer
											.getHeight()) >> 1),
							new StringBuffer().append(letters[i]).append("")
									.toString());
			X.game.textRenderer
					.drawText(
							g,
							(-maxCharWidth * selectedIndex + maxCharWidth
									* (i - letters.length) + (ScreenSize.width >> 1))
									- (maxCharWidth >> 2),
							baseY
									+ ((X.game.menuButtonSprite.getHeight() - X.game.textRenderer
											.getHeight()) >> 1),
							new StringBuffer().append(letters[i]).append("")
									.toString());
		}
		X.game.menuButtonSprite.setFrame(0);
		X.game.menuButtonSprite
				.setPosition(
						-(X.game.menuButtonSprite.getWidth() / 4 * 3),
						baseY);
		X.game.menuButtonSprite.paint(g);
		X.game.menuButtonSprite.setFrame(0);
		X.game.menuButtonSprite.setPosition(ScreenSize.width
				- (X.game.menuButtonSprite.getWidth() / 4), baseY);
		X.game.menuButtonSprite.paint(g);
		X.game.textRenderer
				.drawText(
						g,
						((X.game.menuButtonSprite.getWidth() / 4) - X.game.textRenderer
								.measureWidth("<")) >> 1,
						baseY
								+ ((X.game.menuButtonSprite.getHeight() - X.game.textRenderer
										.getHeight()) >> 1), "<");
		X.game.textRenderer
				.drawText(
						g,
						ScreenSize.width
								- ((X.game.menuButtonSprite.getWidth() / 4 + X.game.textRenderer
										.measureWidth(">")) >> 1),
						baseY
								+ ((X.game.menuButtonSprite.getHeight() - X.game.textRenderer
										.getHeight()) >> 1), ">");
		g.setColor(0);
		g.drawRect((ScreenSize.width - maxCharWidth) >> 1, baseY, maxCharWidth,
					X.game.menuButtonSprite.getHeight());
	}

	public static void next() {
		if (selectedIndex < letters.length - 1) {
			selectedIndex++;
		} else {
			selectedIndex = 0;
		}
	}

	public static void previous() {
		if (selectedIndex > 0) {
			selectedIndex--;
		} else {
			selectedIndex = letters.length - 1;
		}
	}
}
