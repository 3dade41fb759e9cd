/*
 * Wraps a string into rows of fixed 6 by 9 pixel cells, groups the rows into pages and paints one
 * page glyph by glyph from GameCanvas.letterImage. layout must run first. It fills rows, works out
 * pageCount and lastPageRows, and calls showPage(1), which copies that page's rows into textRows
 * for paint. A space separates words and a '$' forces a row break.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
	int x;
	int y;
	int charWidth;
	int charHeight;
	int screenWidth;
	int screenHeight;
	int lastPageRows;
	int linesPerPage;
	int width;
	int currentPage = 1;
	int rowCount;
	int pageCount;
	Vector rows;
	String textRows[];
	StringBuffer line;
	Font font;

	/**
	 * A row keeps a word only while its length times charWidth stays within width minus one cell.
	 * The font has no part in wrapping; it is used only for the page counter.
	 */
	public final void layout(String str, Font font, int screenWidth, int screenHeight, int x, int y,
			int linesPerPage, int rowWidth) {
		currentPage = 1;

		this.font = font;

		this.charHeight = 9;
		this.charWidth = 6;

		this.x = x;
		this.y = y;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.linesPerPage = linesPerPage;
		this.width = x + rowWidth * this.charWidth;
		line = new StringBuffer();
		rows = new Vector();

		for (int i = 0; i < str.length(); i++) {

			line.append(str.charAt(i));
			// At a space, the inner loop adds the following word one character at a time, and at
			// the next space, '$' or end of text it decides whether the word still fits.
			if (str.charAt(i) == ' ') {
				for (int j = i + 1; j < str.length(); j++) {
					line.append(str.charAt(j));

					if (j == str.length() - 1) {
						if (line.charAt(0) == '$') {

							line.delete(0, 1);
						}

						// If the row is too wide, the word and its space are cut off and the row
						// is emitted. Then i-- makes the outer loop restart at the same space on
						// an empty row.
						if (line.length() * this.charWidth > this.width - this.charWidth) {

							int num = j - i;

							line.delete(line.length() - num, line.length());

							rows.addElement(line.toString());
							line.delete(0, line.length());

							i--;
							break;
						} else {
							if (line.charAt(0) == ' ') {
								line.delete(0, 1);
							}

							if (line.charAt(line.length() - 1) == '$') {
								line.delete(line.length() - 1, line.length());
							}
							rows.addElement(line.toString());
							line.delete(0, line.length());

							// If the word fits at the end of the text, the rest of the string is
							// used up and the outer loop ends.
							i = j;
							break;
						}

					}
					// A '$' inside a word ends the row there. If the row has already overflowed,
					// the word moves to a new row instead.
					if (str.charAt(j) == '$') {
						if (line.length() * this.charWidth > this.width - this.charWidth) {

							int num = j - i;

							line.delete(line.length() - num, line.length());

							rows.addElement(line.toString());
							line.delete(0, line.length());

							i--;

							break;
						}

						line.delete(line.length() - 1, line.length());
						rows.addElement(line.toString());
						line.delete(0, line.length());
					}
					if (str.charAt(j) == ' ') {

						if (line.charAt(0) == '$') {

							line.delete(0, 1);
						}
						if ((line.length()) * this.charWidth > this.width - this.charWidth) {

							int num = j - i;

							line.delete(line.length() - num, line.length());

							rows.addElement(line.toString());
							line.delete(0, line.length());

							break;
						} else {

							// If the word fits, the next space is dropped and i = j - 1 makes the
							// outer loop append it again and test the following word.
							line.delete(line.length() - 1, line.length());

							i = j - 1;

							break;
						}
					}
				}
			} else if (str.charAt(i) == '$') {
				// A '$' outside a word ends the row and is not kept.
				line.delete(line.length() - 1, line.length());
				rows.addElement(line.toString());
				line.delete(0, line.length());
			}
		}
		// a last word with no space after it is still in the buffer
		if (line.length() > 0) {
			rows.addElement(line.toString());
		}

		rowCount = rows.size();

		// Example: 11 rows at 4 per page give 3 pages with 3 rows on the last, 8 rows give 2 pages
		// with 4 on the last, and 3 rows give one page of 3.
		if (rowCount > this.linesPerPage) {
			pageCount = rowCount / this.linesPerPage;

			if (rowCount % this.linesPerPage != 0)
			{
				pageCount++;

				lastPageRows = rowCount % this.linesPerPage;
			} else {
				lastPageRows = this.linesPerPage;
			}
		} else {
			pageCount = 1;

			lastPageRows = rowCount % this.linesPerPage;

			if (rowCount == this.linesPerPage) {
				lastPageRows = this.linesPerPage;
			}
		}

		System.out.println("s_row=" + rowCount);
		System.out.println("page_num=" + pageCount);
		showPage(1);
	}

	/**
	 * Copies rows starting at (page - 1) * linesPerPage. The last page takes only lastPageRows, so
	 * page must be from 1 to pageCount.
	 */
	public final void showPage(int page) {
		textRows = null;
		if (page == pageCount) {
			textRows = new String[lastPageRows];
			for (int i = 0; i < textRows.length; i++) {
				textRows[i] = (String) rows.elementAt((page - 1)
						* linesPerPage + i);
			}
		}
		else
		{
			textRows = new String[linesPerPage];
			for (int i = 0; i < textRows.length; i++) {
				textRows[i] = (String) rows.elementAt((page
						- 1)
						* linesPerPage + i);
			}
		}

	}

	public final void paint(Graphics g) {
		g.setFont(font);

		for (int i = 0; i < textRows.length; i++) {
			for (int j = 0; j < textRows[i].length(); j++) {
				// Each glyph is clipped to its cell and the letter strip is shifted left by
				// charIndex cells, so only that glyph shows; spaces are skipped.
				if (textRows[i].charAt(j) != ' ') {
					g.setClip(x + j * charWidth, y + i * charHeight, charWidth, charHeight);
					g.drawImage(GameCanvas.letterImage,
							(x + j * charWidth)
									- GameCanvas.charIndex(textRows[i].charAt(j))
									* charWidth, y + i * charHeight, 0);
				}
			}
		}
		// The clip is reset before the page counter, which appears only when the text has more
		// than one page.
		g.setClip(0, 0, screenWidth, screenHeight);

		if (this.pageCount > 1) {
			drawShadowText(g, currentPage + "/" + pageCount, screenWidth / 2 - 10, screenHeight - 20,
					0xffffff, 0x000000);
		}
	}

	private static void drawShadowText(Graphics g, String str, int x, int y,
			int fontcolor, int shadowcolor) {
		// The text is drawn twice in the shadow colour, one pixel down-right and one pixel
		// up-left, then once on top in the text colour.
		g.setColor(shadowcolor);
		g.drawString(str, (x + 1), (y + 1), 0);
		g.drawString(str, (x - 1), (y - 1), 0);
		g.setColor(fontcolor);
		g.drawString(str, x, y, 0);
	}

}
