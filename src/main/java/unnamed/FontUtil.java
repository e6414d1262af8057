package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontUtil {
	public static int getInkHeight(Font font) {
		// All letters are drawn over one another, so the mask spans the tallest and the lowest
		// glyphs.
		return countInkRows(font, "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm");
	}

	public static int countInkRows(Font font, String text) {
		int g = font.stringWidth("MMM");
		int m[] = renderMask(font, text, 0);
		int i = 0;
		// Pixels are row-major with width g, so j / g is a row. The count runs from the first
		// inked row until a row without ink.
		int j = firstInkRow(font, text) * g;
		for (; j < m.length; j++) {
			if (((m[j] & ImageUtil.rgbMask) != ImageUtil.rgbMask)) {
				i++;
				// To the last column of this row; the loop's j++ starts the next row at column 0.
				j += (g - (j % g)) - 1;
				continue;
			}
			if (0 == (j + 1) % g) {
				break;
			}
		}
		return i;
	}
	
	public static int getDescent(Font font) {
		return countInkRows(font, "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm") - countInkRows(font, "Milf");
	}
	public static int getAscent(Font font) {
		return firstInkRow(font, "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm");
	}
	private static int firstInkRow(Font font, String text) {
		int m[] = renderMask(font, text, 0);
		int g = font.stringWidth("MMM");
		
		for (int i = 0; i < m.length; i++)	{
			// Returns the first inked row; throws IllegalStateException when nothing is inked.
			if ((m[i] & ImageUtil.rgbMask) != ImageUtil.whiteRgb) {
				return i / g;
			}
		}
		throw new IllegalStateException();
	}

	public static int getBottomOffset(Font font) {
		String text = "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm";
		// Drawn 5 pixels lower. Example: first ink at row 7 gives |7 - 5| = 2.
		int m[] = renderMask(font, text, 5);
		int i = 0;
		int g = font.stringWidth("MMM");
		
		for (int j = 0; j < m.length; j++) {
			if (((m[j] & ImageUtil.rgbMask) != ImageUtil.whiteRgb)) {
				i = j / g;
				break;
			}
		}
		i += -5;
		return Math.abs(i);
	}
	public static int getLeading(Font font) {
		String text = "\u00a9QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm";
		int inkRows = countInkRows(font, text);
		int blankAbove = firstInkRow(font, text);
		int height = font.getHeight();
		// Example: height 16, 11 inked rows, first ink at row 2 gives a leading of 3.
		return height - inkRows - blankAbove;
	}
	private static int[] renderMask(Font font, String text, int extra) {
		int g = font.stringWidth("MMM");
		int i = font.getHeight() + extra;
		Image image = Image.createImage(g, i);
		Graphics g2 = image.getGraphics();
		g2.setFont(font);
		g2.setColor(ImageUtil.whiteRgb);
		g2.fillRect(0, 0, g, i);
	
		g2.setColor(ImageUtil.blackRgb);
		int k1 = 0;
		while (k1 < text.length()) {
			char c = text.charAt(k1);
			String s1 = "" + c;
			// Every character is drawn at the same spot.
			g2.drawString(s1, 0, extra, Graphics.TOP | Graphics.LEFT);
			k1++;
		}

		int m[] = new int[image.getWidth() * image.getHeight()];
		image.getRGB(m, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return m;
	}

}
