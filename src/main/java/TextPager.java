import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
	int x;
	int y;
	int w;
	int h;
	int ex;
	int ey;
	int row;
	int lines_per_page;
	int width;
	int currentPage = 1;
	int s_row;
	int pageCount;
	Vector v;
	String text_row[];
	StringBuffer sb;
	Font f;

	public final void layout(String str, Font ft, int w, int h, int x, int y,
			int lines_per_page, int row_width) {
		currentPage = 1;

		f = ft;

		this.h = 9;
		this.w = 6;

		this.x = x;
		this.y = y;
		this.ey = h;
		this.ex = w;
		this.lines_per_page = lines_per_page;
		this.width = x + row_width * this.w;
		sb = new StringBuffer();
		v = new Vector();

		for (int i = 0; i < str.length(); i++) {

			sb.append(str.charAt(i));
			if (str.charAt(i) == ' ') {
				for (int j = i + 1; j < str.length(); j++) {
					sb.append(str.charAt(j));

					if (j == str.length() - 1) {
						if (sb.charAt(0) == '$') {

							sb.delete(0, 1);
						}

						if (sb.length() * this.w > this.width - this.w) {

							int num = j - i;

							sb.delete(sb.length() - num, sb.length());

							String temp = new String(sb);
							v.addElement(temp);
							sb.delete(0, sb.length());

							i--;
							break;
						} else {
							if (sb.charAt(0) == ' ') {
								sb.delete(0, 1);
							}

							if (sb.charAt(sb.length() - 1) == '$') {
								sb.delete(sb.length() - 1, sb.length());
							}
							String temp = new String(sb);
							v.addElement(temp);
							sb.delete(0, sb.length());

							i = j;
							break;
						}

					}
					if (str.charAt(j) == '$') {
						if (sb.length() * this.w > this.width - this.w) {

							int num = j - i;

							sb.delete(sb.length() - num, sb.length());

							String temp = new String(sb);
							v.addElement(temp);
							sb.delete(0, sb.length());

							i--;

							break;
						}

						sb.delete(sb.length() - 1, sb.length());
						String temp = new String(sb);
						v.addElement(temp);
						sb.delete(0, sb.length());
					}
					if (str.charAt(j) == ' ') {

						int ss = j;

						if (sb.charAt(0) == '$') {

							sb.delete(0, 1);
						}
						if ((sb.length()) * this.w > this.width - this.w) {

							int num = ss - i;

							sb.delete(sb.length() - num, sb.length());

							String temp = new String(sb);

							v.addElement(temp);
							sb.delete(0, sb.length());

							break;
						} else {

							sb.delete(sb.length() - 1, sb.length());

							i = j - 1;

							break;
						}
					}
				}
			} else if (str.charAt(i) == '$') {
				sb.delete(sb.length() - 1, sb.length());
				String temp = new String(sb);
				v.addElement(temp);
				sb.delete(0, sb.length());
			}
		}
		// a last word with no space after it is still in the buffer
		if (sb.length() > 0) {
			String temp = new String(sb);
			v.addElement(temp);
		}

		s_row = v.size();

		if (s_row > this.lines_per_page) {
			pageCount = s_row / this.lines_per_page;

			if (s_row % this.lines_per_page != 0)
			{
				pageCount++;

				row = s_row % this.lines_per_page;
			} else {
				row = this.lines_per_page;
			}
		} else {
			pageCount = 1;

			row = s_row % this.lines_per_page;

			if (s_row == this.lines_per_page) {
				row = this.lines_per_page;
			}
		}

		System.out.println("s_row=" + s_row);
		System.out.println("page_num=" + pageCount);
		showPage(1);
	}

	public final void showPage(int page) {
		text_row = null;
		if (page == pageCount) {
			text_row = new String[row];
			for (int i = 0; i < text_row.length; i++) {
				text_row[i] = (String) v.elementAt((page - 1)
						* lines_per_page + i);
			}
		}
		else
		{
			text_row = new String[lines_per_page];
			for (int i = 0; i < text_row.length; i++) {
				text_row[i] = (String) v.elementAt((page
						- 1)
						* lines_per_page + i);
			}
		}

	}

	public final void paint(Graphics g) {
		g.setFont(f);

		for (int i = 0; i < text_row.length; i++) {
			for (int j = 0; j < text_row[i].length(); j++) {
				if (text_row[i].charAt(j) != ' ') {
					g.setClip(x + j * w, y + i * h, w, h);
					g.drawImage(GameCanvas.letterImage,
							(x + j * w)
									- GameCanvas.charIndex(text_row[i].charAt(j))
									* w, y + i * h, 0);
				}
			}
		}
		g.setClip(0, 0, ex, ey);

		if (this.pageCount > 1) {
			drawShadowText(g, currentPage + "/" + pageCount, ex / 2 - 10, ey - 20,
					0xffffff, 0x000000);
		}
	}

	private static void drawShadowText(Graphics g, String str, int x, int y,
			int fontcolor, int shadowcolor) {
		g.setColor(shadowcolor);
		g.drawString(str, (x + 1), (y + 1), 0);
		g.drawString(str, (x - 1), (y - 1), 0);
		g.setColor(fontcolor);
		g.drawString(str, x, y, 0);
	}

}
