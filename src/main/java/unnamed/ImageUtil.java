/*
 * Converts images to transparency using a key colour, builds checkerboard shadow tiles and mixes
 * colours by percentage. The static block first draws the key, black and white colours into a
 * small image and reads the pixels back, so the stored values match what this device produces.
 * keyToAlpha and createCheckerboard compare pixels against that probed keyColor, so they rely on
 * the static block having run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

	private static int alphaMask = 0xFF000000;
	public static int rgbMask = 0x00FFFFFF;
	private static int keyColor;
	public static int blackRgb;
	public static int whiteRgb;
	static {
		keyColor = 0xFF00FF; blackRgb = 0xFF000000; whiteRgb = 0xFFFFFFFF;
		// Find out how the device actually stores the key, black and white
		// colours by drawing them and reading the pixels back.
		Image test = Image.createImage(1, 3);
		Graphics tg = test.getGraphics();
		tg.setColor(keyColor);
		tg.fillRect(0, 0, 1, 1);
		tg.setColor(blackRgb);
		tg.fillRect(0, 1, 1, 1);
		tg.setColor(whiteRgb);
		tg.fillRect(0, 2, 1, 1);
		int[] rgb = new int[3];
		test.getRGB(rgb, 0, test.getWidth(), 0, 0, test.getWidth(), test.getHeight());
		// The alpha byte is masked off, so later comparisons test the RGB part only.
		keyColor = (rgb[0] & rgbMask);
		blackRgb = (rgb[1] & rgbMask);
		whiteRgb = (rgb[2] & rgbMask);
		
		// Draw a clipped triangle and read the pixels back
		Image fill = Image.createImage(2, 2);
		Graphics fg = fill.getGraphics();
		fg.setColor(blackRgb); fg.fillRect(0, 0, 2, 2);
		fg.setColor(whiteRgb);
		fg.setClip(0, 0, 1, 1);
		fg.fillTriangle(0, 0, 2, 0, 2, 2);
		rgb = new int[4];
		fill.getRGB(rgb, 0, fill.getWidth(), 0, 0, fill.getWidth(), fill.getHeight());
	}
	
	public static Image keyToAlpha (Image img) {
		final int width = img.getWidth(), height = img.getHeight();
		int[] data = new int[width * height];
		img.getRGB(data, 0, width, 0, 0, width, height);
		for (int i = 0; i < data.length; i++) {
			// A pixel becomes fully transparent if its RGB equals the probed key colour or if its
			// alpha is already zero.
			if ((data[i] & rgbMask) == keyColor ||
					((data[i] & alphaMask) == 0)) {
				data[i] = 0x00000000;
			} else {
				data[i] = (data[i] & rgbMask);
				// Every other pixel keeps its RGB but gets alpha 0x66 (102 of 255), so it is drawn
				// partly see-through.
				data[i] |= 0x66000000;
			}
		}
		img = Image.createRGBImage(data, width, height, true);
		return img;
	}
	
	public static Image createCheckerboard (int width, int height) {
		Image img = Image.createImage(width, height);
		Graphics g = img.getGraphics();
		g.setColor(keyColor); g.fillRect(0, 0, width, height);
		g.setColor(0xCCCCCC);
		for (int i = 0; i < width; i += 2) {
			for (int j = 0; j < height; j++) {
				// The j % 2 term shifts each odd row by one pixel, so the grey pixels alternate.
				// For width 4, row 0 fills x 0 and 2, and row 1 fills x 1 and 3.
				g.fillRect(i + j % 2, j, 1, 1);
			}
		}
		int h = height, w = width;
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & rgbMask) == keyColor) {
				rgb[i] = 0x00000000;
			}
		}
		return Image.createRGBImage(rgb, w, h, true);
	}
	
	/**
	 * percent is a's share out of 100. With a 0xFF0000, b 0x0000FF and percent 25, red is
	 * 255*25/100 = 63 and blue is 255*75/100 = 191, giving 0x3F00BF with no alpha byte.
	 */
	public static int blend (int a, int b, final int percent) {
        int red = ((((a >> 16) & 0xFF) * percent)
                + (((b >> 16) & 0xFF) * (100 - percent))) / 100;
	    int green = ((((a >> 8) & 0xFF) * percent)
	            + (((b >> 8) & 0xFF) * (100 - percent))) / 100;
	    int blue = (((a & 0xFF) * percent)
	            + ((b & 0xFF) * (100 - percent))) / 100;
	    return (red << 16) | (green << 8) | blue;
	}
}
