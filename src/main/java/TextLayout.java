/*
 * Word-wraps text containing "~" formatting tags into lines that fit a pixel width, then draws
 * those lines, applying the tags as bold, color, default, strike-through and underline runs.
 * wrapText builds a Vector of line strings and appends two trailing strings holding
 * space-separated per-line space counts and tag widths. drawLines treats every element except the
 * last two as a line and passes each one to drawTaggedLine. baseFont must be set before wrapText,
 * and clear must run between texts because wrapText appends to the shared lists without resetting
 * them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {
	/**
	 * Restored by "~d" tags and at the end of drawLines; wrapText dereferences it, so it must be
	 * assigned before wrapping.
	 */
	public Font baseFont;

	private Font tagFont;

	/**
	 * Output of wrapText; each call returns this same Vector, and only clear empties it.
	 */
	private Vector lines;

	private String currentText;

	private StringBuffer lineBuffer;

	/**
	 * Per-line space counts in the " n0 n1 ..." form that parseNumberAt reads.
	 */
	private StringBuffer lineSpaceCounts;

	/**
	 * Per-line pixel widths of tag markers, in the same format; drawLines reads it to correct
	 * measured line widths.
	 */
	private StringBuffer lineTagWidths;

	private StringBuffer textBuffer;

	/**
	 * Static, so every instance shares it, and each constructor call replaces it.
	 */
	private static StringBuffer scratch;

	private Vector rows;

	private int linesPerPage;

	/**
	 * Color set by the latest "~c" or "~d" tag; it becomes the next new line's entry in colors.
	 */
	private int lastColor;

	/**
	 * Start color of each line as a decimal string, indexed by line number.
	 */
	private Vector colors;

	/**
	 * True from the constructor; when false, drawLines skips tag parsing.
	 */
	private boolean indexed;

	/**
	 * When true, drawLines shifts each line by half of its free width.
	 */
	public boolean rightAligned;

	private Vector offsets;

	private Vector spacings;

	private boolean pending;

	public TextLayout() {
		this.lineBuffer = new StringBuffer();

		this.lineSpaceCounts = new StringBuffer();

		this.lineTagWidths = new StringBuffer();

		this.textBuffer = new StringBuffer();

		this.pending = false;

		this.baseFont = null;
		this.indexed = true;
		this.lines = new Vector();
		this.rows = new Vector();
		this.colors = new Vector();
		this.offsets = new Vector();
		this.spacings = new Vector();
		scratch = new StringBuffer();
	}

	private static int stringWidth(final String s) {
		return GameMidlet.gameCanvas.fontProvider.measureWidth(s);
	}

	/**
	 * Empties every list and buffer so the next wrapText starts with no lines and no leftover
	 * metadata.
	 */
	public final void clear() {
		scratch.setLength(0);
		this.colors.setSize(0);
		this.lines.setSize(0);
		this.rows.setSize(0);
		this.offsets.setSize(0);
		this.spacings.setSize(0);
		this.lineBuffer.setLength(0);
		this.lineSpaceCounts.setLength(0);
		this.lineTagWidths.setLength(0);
		this.textBuffer.setLength(0);
	}

	// Reads the index-th number from a string of the form " n0 n1 n2 ..."
	private static int parseNumberAt(final String s, final int index) {
		int numberStart = 0;
		int searchFrom = 0;
		int numberEnd = 0;
		int count = 0;
		// Each pass moves to the next space-delimited number. Trace " 3 0 12" with index 2: the
		// starts are 0, 2 and 4, and the last end is -1, so the tail "12" is parsed.
		while (count <= index) {
			numberStart = s.indexOf(" ", searchFrom);
			numberEnd = s.indexOf(" ", numberStart + 1);
			searchFrom = numberEnd;
			++count;
		}
		// An end of -1 means this is the last number, so it runs to the end of the string.
		if (numberEnd != -1) {
			return Integer.parseInt(s.substring(numberStart + 1, numberEnd));
		}
		return Integer.parseInt(s.substring(numberStart + 1, s.length()));
	}

	/**
	 * Draws the text, then a line at y plus the font height divided by divisor: 1 puts the line at
	 * the bottom of the text cell, 2 puts it through the middle.
	 */
	private void drawUnderlined(final String s, final int x, final int y, final int divisor, final Graphics graphics) {
		drawPlain(s, x, y, graphics);
		graphics.drawLine(x, y + this.baseFont.getHeight() / divisor, x + stringWidth(s), y + this.baseFont.getHeight() / divisor);
	}

	private static void drawPlain(final String s, final int x, final int y, final Graphics graphics) {
		GameMidlet.gameCanvas.fontProvider.drawText(graphics, x, y, s);
	}

	// Splits text into lines no wider than maxWidth; the last two elements of the
	// result hold the per-line space counts and tag widths as space-separated numbers.
	public final Vector wrapText(final String text, final int maxWidth) {
		// Throws NullPointerException when baseFont is unset.
		this.baseFont.getHeight();
		final int length = text.length();
		int pos = 0;
		int lineStart = 0;
		int breakPos = 0;
		int spaceCount = 0;
		int lastBreak = 0;
		int lineSpaces = 0;
		int lineTagWidth = 0;
		int tagWidth = 0;
		int newlineFlag = 0;
		// Widths of the two-character tag markers; they are subtracted from measured widths
		// because markers are not drawn.
		final int boldTagWidth = stringWidth("~b");
		final int underlineTagWidth = stringWidth("~u");
		final int defaultTagWidth = stringWidth("~d");
		final int strikeTagWidth = stringWidth("~l");
		final int colorTagWidth = stringWidth("~c");

		// Only lineBuffer is reset here; lines and the metadata buffers keep earlier output until
		// clear runs.
		this.lineBuffer.setLength(0);
		if (length != 0) {
			// Each pass takes the next word up to a space or newline, appends it with its
			// delimiter to lineBuffer, and checks whether the line still fits.
			while (pos < length) {
				final int newlineIndex = text.indexOf('\n', pos);
				final int spaceIndex = text.indexOf(' ', pos);
				if (newlineIndex == -1 && spaceIndex == -1) {
					breakPos = length;
				} else if (newlineIndex != -1 && spaceIndex != -1) {
					// When both delimiters exist, the nearer one ends the word; newlineFlag marks
					// that the line must end here.
					if (newlineIndex < spaceIndex) {
						breakPos = newlineIndex;
						newlineFlag = 1;
					}
					if (newlineIndex > spaceIndex) {
						breakPos = spaceIndex;
						++spaceCount;
					}
				}
				if (newlineIndex != -1 && spaceIndex == -1) {
					breakPos = newlineIndex;
					newlineFlag = 1;
				}
				if (newlineIndex == -1 && spaceIndex != -1) {
					breakPos = spaceIndex;
					++spaceCount;
				}
				// The final word has no delimiter to include, so the substring stops at breakPos.
				if (newlineIndex == -1 && spaceIndex == -1) {
					this.lineBuffer.append(text.substring(lineStart, breakPos));
				} else {
					this.lineBuffer.append(text.substring(lineStart, breakPos + 1));
				}
				tagWidth = 0;
				int tagSearch = 0;
				// Tag markers are not drawn, so their widths are left out of the line width
				while (this.lineBuffer.toString().indexOf("~", tagSearch) != -1) {
					final int tagIndex = this.lineBuffer.toString().indexOf("~", tagSearch);
					final char tag = this.lineBuffer.toString().charAt(tagIndex + 1);
					if (tagIndex != -1) {
						switch (tag) {
						case 'b':
							tagWidth += boldTagWidth;
							tagSearch = tagIndex + 1;
							continue;
						case 'c':
							// A color tag also hides its 8-character color field, so that field's
							// width is left out too.
							tagWidth += colorTagWidth + stringWidth(this.lineBuffer.toString().substring(tagIndex + 2, tagIndex + 10));
							tagSearch = tagIndex + 1;
							continue;
						case 'd':
							tagWidth += defaultTagWidth;
							tagSearch = tagIndex + 1;
							continue;
						case 'l':
							tagWidth += strikeTagWidth;
							tagSearch = tagIndex + 1;
							continue;
						// A page marker is removed from lineBuffer instead of being measured; the
						// characters 3 to 5 after "~" must parse as an integer, or
						// NumberFormatException is thrown.
						case 'p': {
							newlineFlag = 0;
							this.pending = false;
							Integer.parseInt(this.lineBuffer.toString().substring(tagIndex + 3, tagIndex + 6));
							final String source = this.lineBuffer.toString();
							int pageSearch = 0;
							int copyFrom = 0;
							this.textBuffer.setLength(0);
							// Remove the seven-character "~p" markers from the buffered line
							while (source.indexOf('~', pageSearch) != -1) {
								final int pageIndex = source.indexOf('~', pageSearch);
								final char pageTag = source.charAt(pageIndex + 1);
								pageSearch = pageIndex + 1;
								switch (pageTag) {
								case 'p':
									this.textBuffer.append(source.substring(copyFrom, pageIndex));
									copyFrom = pageIndex + 7;
									continue;
								default:
									continue;
								}
							}
							if (copyFrom < source.length()) {
								this.textBuffer.append(source.substring(copyFrom, source.length()));
							}
							final String stripped = this.textBuffer.toString();
							this.lineBuffer.setLength(0);
							this.lineBuffer.append(stripped);
							tagSearch = tagIndex + 1;
							continue;
						}
						case 'u':
							tagWidth += underlineTagWidth;
							tagSearch = tagIndex + 1;
							continue;
						default:
							tagSearch = tagIndex + 1;
							continue;
						}
					}
				}
				// A buffer holding only one word (spaceCount 0 or 1) that is already too wide
				// can't be split at a space, so it is emitted as its own line.
				if (stringWidth(this.lineBuffer.toString()) - tagWidth > maxWidth && (spaceCount == 0 || spaceCount == 1)) {
					// A trailing space means the single counted space belongs to this word, which
					// leaves spaceCount at 0.
					if (this.lineBuffer.toString().charAt(this.lineBuffer.toString().length() - 1) == ' ') {
						--spaceCount;
					}
					if (spaceCount == 0) {
						this.lines.addElement(this.lineBuffer.toString());
						this.lineSpaceCounts.append(" ").append(Integer.toString(lineSpaces));
						this.lineTagWidths.append(" ").append(Integer.toString(lineTagWidth));
						this.spacings.addElement(Integer.toString(0));
						this.offsets.addElement(Integer.toString(0));
						this.pending = false;
						this.lineBuffer.setLength(0);
						spaceCount = 0;
						newlineFlag = 0;
					}
				}
				// The line still fits, so it is kept as the last fitting text along with its space
				// count and tag width.
				if (stringWidth(this.lineBuffer.toString()) - tagWidth <= maxWidth) {
					this.currentText = this.lineBuffer.toString();
					lineSpaces = spaceCount;
					lineTagWidth = tagWidth;
					// Leading and trailing spaces are not gaps between words, so they are removed
					// from the count.
					if (this.currentText.length() > 1 && this.currentText.charAt(0) == ' ') {
						this.currentText = this.currentText.substring(1, this.currentText.length());
						--lineSpaces;
					}
					if (this.currentText.length() != 0 && this.currentText.charAt(this.currentText.length() - 1) == ' ') {
						--lineSpaces;
					}
					// A newline ends the line at once, and the newline itself is cut off; a lone
					// newline yields an empty line.
					if (newlineFlag != 0) {
						if (this.currentText.length() - 1 == 0) {
							this.currentText = " ";
						}
						this.currentText = this.currentText.substring(0, this.currentText.length() - 1);
						this.lines.addElement(this.currentText);
						this.spacings.addElement(Integer.toString(0));
						this.offsets.addElement(Integer.toString(0));
						this.pending = false;
						this.lineSpaceCounts.append(" ").append(Integer.toString(0));
						this.lineTagWidths.append(" ").append(Integer.toString(0));
						newlineFlag = 0;
						this.lineBuffer.setLength(0);
						spaceCount = 0;
						this.currentText = "";
					}
					// lastBreak lets an overflow restart at the word that did not fit.
					lastBreak = breakPos;
					lineStart = breakPos + 1;
					pos = breakPos + 1;
					continue;
				}
				// The line overflowed: emit the last fitting text and restart after the last break
				this.lines.addElement(this.currentText);
				this.lineSpaceCounts.append(" ").append(Integer.toString(lineSpaces));
				this.lineTagWidths.append(" ").append(Integer.toString(lineTagWidth));
				this.spacings.addElement(Integer.toString(0));
				this.offsets.addElement(Integer.toString(0));
				this.pending = false;
				this.lineBuffer.setLength(0);
				spaceCount = 0;
				// Restarting after lastBreak rereads the overflowing word, so it begins the next
				// line. Example: in "aa bb cc" where only "aa bb" fits, adding "cc" overflows, "aa
				// bb " is emitted, and the loop resumes at "cc".
				lineStart = lastBreak + 1;
				pos = lastBreak + 1;
			}
			// The text that still fits after the last word is flushed as the final line.
			if (this.currentText.length() > 0) {
				this.lines.addElement(this.currentText);
				this.spacings.addElement(Integer.toString(0));
				this.offsets.addElement(Integer.toString(0));
				this.pending = false;
				if (this.currentText.length() != 0 && this.currentText.charAt(this.currentText.length() - 1) == ' ') {
					--spaceCount;
				}
				this.lineSpaceCounts.append(" ").append(Integer.toString(spaceCount));
				this.lineTagWidths.append(" ").append(Integer.toString(tagWidth));
				this.lineBuffer.setLength(0);
			}
			// The two metadata strings go last; the "aa bb cc" example gives space counts " 1 0".
			this.lines.addElement(this.lineSpaceCounts.toString());
			this.lines.addElement(this.lineTagWidths.toString());
		}
		return this.lines;
	}

	/**
	 * Draws one line by splitting it at each "~": text before the first tag is plain, and each tag
	 * styles the run up to the next "~" or the end of the line. Advances are measured with the
	 * font provider, so the runs follow each other. The line's start color comes from colors at
	 * colorIndex, and the Graphics color is restored at the end.
	 */
	private void drawTaggedLine(final String text, final int x, final int y, final int lineNumber, final int colorIndex, final int flags, final Graphics graphics) {
		int offsetX = 0;
		char tag = ' ';
		final int color = graphics.getColor();
		this.currentText = text;
		if (text.length() != 0) {
			int tagStart = this.currentText.indexOf("~");
			int tagEnd = this.currentText.indexOf("~", tagStart + 1);
			// The first line drawn records the current Graphics color as entry 0.
			if (this.colors.size() == 0) {
				this.colors.addElement(Integer.toString(color));
				this.lastColor = color;
			}
			// A line seen for the first time inherits lastColor. Entries are appended only when
			// colorIndex equals the list size, so a line whose index lies past the end keeps the
			// current color.
			if (this.colors.size() == colorIndex) {
				this.colors.addElement(Integer.toString(this.lastColor));
			}
			if (this.colors.size() >= colorIndex) {
				graphics.setColor(Integer.parseInt(this.colors.elementAt(colorIndex).toString()));
			}
			if (tagStart == -1) {
				tagStart = 0;
				drawPlain(text, x, y, graphics);
			} else {
				if (tagEnd == -1) {
					tagEnd = this.currentText.length();
				}
				final String prefix = this.currentText.substring(0, tagStart);
				tag = this.currentText.charAt(tagStart + 1);
				offsetX = stringWidth(prefix);
				drawPlain(prefix, x, y, graphics);
			}
			while (tagStart != -1) {
				switch (tag) {
				case 'b': {
					final String s = this.currentText.substring(tagStart + 2, tagEnd);
					// Bold stays set on the Graphics until a "~d" tag or the end of drawLines
					// resets the font.
					this.tagFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
					graphics.setFont(this.tagFont);
					drawPlain(s, x + offsetX, y, graphics);
					offsetX += stringWidth(s);
					break;
				}
				case 'c': {
					// "~c" is followed by an 8-character color field holding 6 hex digits
					final int tagColor = Integer.parseInt(this.currentText.substring(tagStart + 2, tagEnd).substring(1, 7), 16);
					// For a tag at index t, the hex digits come from t+3 to t+8 and the drawn text
					// starts at t+10.
					final String s = this.currentText.substring(tagStart + 10, tagEnd);
					graphics.setColor(tagColor);
					drawPlain(s, x + offsetX, y, graphics);
					offsetX += stringWidth(s);
					this.lastColor = tagColor;
					break;
				}
				case 'd': {
					final String s = this.currentText.substring(tagStart + 2, tagEnd);
					// Restores the color and font that were current when the line began.
					graphics.setColor(color);
					graphics.setFont(this.baseFont);
					drawPlain(s, x + offsetX, y, graphics);
					offsetX += stringWidth(s);
					this.lastColor = color;
					break;
				}
				case 'l': {
					final String s = this.currentText.substring(tagStart + 2, tagEnd);
					// Divisor 2 draws the line through the middle of the text, giving
					// strike-through.
					this.drawUnderlined(s, x + offsetX, y, 2, graphics);
					offsetX += stringWidth(s);
					break;
				}
				case 'p': {
					// Page markers draw nothing, but their number field must still parse.
					Integer.parseInt(this.currentText.substring(tagStart + 3, tagStart + 6));
					break;
				}
				case 'u': {
					final String s = this.currentText.substring(tagStart + 2, tagEnd);
					this.drawUnderlined(s, x + offsetX, y, 1, graphics);
					offsetX += stringWidth(s);
					break;
				}
				default:
					break;
				}
				// Moves to the next tag; each tag's run ends where the following "~" starts.
				tagStart = this.currentText.indexOf("~", tagStart + 1);
				tag = this.currentText.charAt(tagStart + 1);
				if ((tagEnd = this.currentText.indexOf("~", tagStart + 1)) == -1) {
					tagEnd = this.currentText.length();
				}
			}
			graphics.setColor(color);
		}
		if (this.colors.size() == colorIndex) {
			this.colors.addElement(Integer.toString(this.lastColor));
		}
	}

	/**
	 * Draws the lines of a wrapText result from firstLine down, one font height apart, as many as
	 * height allows; the last two elements are metadata, not lines.
	 */
	public final void drawLines(final Vector lineData, final int firstLine, final int x, int y, final int width, final int height, final Graphics graphics) {
		final int lineHeight = GameMidlet.gameCanvas.fontProvider.getHeight();
		// Integer division drops a partly fitting last row: a height of 50 with 12-pixel lines
		// gives 4.
		this.linesPerPage = height / lineHeight;
		final int lineCount = lineData.size() - 2;
		final String widths = lineData.elementAt(lineData.size() - 1).toString();
		// With at least a full page of lines, at most linesPerPage are drawn; otherwise drawing
		// runs to the last line.
		if (lineCount >= this.linesPerPage) {
			for (int i = firstLine; i < firstLine + this.linesPerPage && i < lineCount; ++i) {
				int offset;
				if (this.rightAligned) {
					// Half of this free width is added to x, which centers the visible text: width
					// 200 and a measured 120 that includes 20 of tags give an offset of 100, so x
					// + 50.
					offset = width - stringWidth(lineData.elementAt(i).toString()) + parseNumberAt(widths, i);
				} else {
					offset = 0;
				}
				if (this.indexed) {
					// The line number also serves as the colors index, so tag colors carry over to
					// the following lines.
					this.drawTaggedLine(lineData.elementAt(i).toString(), x + offset / 2, y, i, i, 0, graphics);
				} else if (!this.indexed) {
					drawPlain(lineData.elementAt(i).toString(), x + offset / 2, y, graphics);
				}
				y += lineHeight;
			}
		} else {
			for (int i = firstLine; i < lineCount; ++i) {
				int offset;
				if (this.rightAligned) {
					offset = width - stringWidth(lineData.elementAt(i).toString()) + parseNumberAt(widths, i);
				} else {
					offset = 0;
				}
				if (this.indexed) {
					this.drawTaggedLine(lineData.elementAt(i).toString(), x + offset / 2, y, i, i, 0, graphics);
				} else if (!this.indexed) {
					drawPlain(lineData.elementAt(i).toString(), x + offset / 2, y, graphics);
				}
				y += lineHeight;
			}
		}
		// Puts back baseFont in case a "~b" tag left the bold font set.
		graphics.setFont(this.baseFont);
	}
}
