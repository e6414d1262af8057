/*
 * Measures a font's vertical metrics by drawing sample text in black on a white off-screen image
 * and scanning its pixels. renderMask draws every character of a string at the same spot, on an
 * image three M's wide and one font height tall plus an extra offset. firstInkRow finds the first
 * row holding a non-white pixel, and countInkRows counts inked rows from there. The public getters
 * combine these scans with font.getHeight().
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontUtil {
	public static int getInkHeight(Font font) {
		return countInkRows(font, "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm");
	}

	public static int countInkRows(Font font, String text) {
		int width = font.stringWidth("MMM");
		int m[] = renderMask(font, text, 0);
		int rows = 0;
		// Pixels are row-major, so j / width is a row. The count runs from the first inked row
		// until a row without ink.
		int j = firstInkRow(font, text) * width;
		for (; j < m.length; j++) {
			if (((m[j] & ImageUtil.rgbMask) != ImageUtil.rgbMask)) {
				rows++;
				// To the last column of this row; the loop's j++ starts the next row at column 0.
				j += (width - (j % width)) - 1;
				continue;
			}
			if (0 == (j + 1) % width) {
				break;
			}
		}
		return rows;
	}
	
	public static int getDescent(Font font) {
		return countInkRows(font, "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm") - countInkRows(font, "Milf");
	}
	public static int getAscent(Font font) {
		return firstInkRow(font, "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm");
	}
	private static int firstInkRow(Font font, String text) {
		int m[] = renderMask(font, text, 0);
		int width = font.stringWidth("MMM");
		
		for (int i = 0; i < m.length; i++)	{
			if ((m[i] & ImageUtil.rgbMask) != ImageUtil.whiteRgb) {
				// i / width turns a pixel index into its row; if no pixel is inked, the loop ends
				// and an IllegalStateException is thrown.
				return i / width;
			}
		}
		throw new IllegalStateException();
	}

	public static int getBottomOffset(Font font) {
		String text = "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm";
		int m[] = renderMask(font, text, 5);
		int row = 0;
		int width = font.stringWidth("MMM");
		
		for (int j = 0; j < m.length; j++) {
			if (((m[j] & ImageUtil.rgbMask) != ImageUtil.whiteRgb)) {
				row = j / width;
				break;
			}
		}
		// The text was drawn 5 rows down, so subtracting 5 gives the first inked row's offset from
		// the drawing origin; for example, ink first seen at row 7 yields 2.
		row += -5;
		return Math.abs(row);
	}
	public static int getLeading(Font font) {
		String text = "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm";
		int inkRows = countInkRows(font, text);
		int blankAbove = firstInkRow(font, text);
		int height = font.getHeight();
		// Rows of the font height left below the ink; for example, height 16 with 11 inked rows
		// and 3 blank rows above gives 2.
		return height - inkRows - blankAbove;
	}
	private static int[] renderMask(Font font, String text, int extra) {
		int width = font.stringWidth("MMM");
		int height = font.getHeight() + extra;
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setFont(font);
		g.setColor(ImageUtil.whiteRgb);
		g.fillRect(0, 0, width, height);
	
		g.setColor(ImageUtil.blackRgb);
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			String letter = "" + c;
			// Every character is drawn at the same spot.
			g.drawString(letter, 0, extra, Graphics.TOP | Graphics.LEFT);
			i++;
		}

		int m[] = new int[image.getWidth() * image.getHeight()];
		image.getRGB(m, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return m;
	}

}
