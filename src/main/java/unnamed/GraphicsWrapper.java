package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class that wraps a Graphics object and forwards its drawing calls to it, keeping track of the current font and
 * the screen size used for clipping.
 */
public final class GraphicsWrapper {
    /**
     * Current graphics accessor used for this class.
     */
    private Graphics graphics;

    /** Current font (see {@link #setFont}). */
    private TextMetrics currentFont;

    /**
     * True if recording is enabled, false otherwise. No recording buffer exists; the flag is never set.
     */
    private boolean recording;

    /**
     * Object used to synchronize {@link #flush()}.
     */
    private Object lock = new Object();

    /** Screen width. */
    private int screenWidth;

    /** Screen height. */
    private int screenHeight;

    /**
     * Nothing can be drawn or queried until attach supplies a Graphics.
     */
    public GraphicsWrapper() {
        recording = false;
    }

    /** Attaches the Graphics object to draw on, resets the font and the clip. */
    public final void attach(Graphics graphics) {
        // This must be assigned before setFont, which forwards to this Graphics.
        this.graphics = graphics;
        setFont(TextMetrics.smallPlain);

        // Re-clip Graphics
        int newWidth = DeviceInfo.screenWidth;
        int newHeight = DeviceInfo.screenHeight;
        // The stored size is what clipRect resets to, so a new screen size only takes effect on
        // the next attach.
        this.graphics.setClip(0, 0, newWidth, newHeight);
        this.screenWidth = newWidth;
        this.screenHeight = newHeight;
    }

    /** Flushes the recorded calls. */
    public final void flush() {
        // The flag is read and written under the lock and ends with the value it had on entry.
        synchronized(lock) {
            boolean res = recording;
            recording = false;

            if(res) {
                recording = true;
            }
        }
    }

    /**
     * Draws the specified image by using the anchor point. The image can be drawn in different positions relative to
     * the anchor point by passing the appropriate position constants.
     *
     * @param img The specified image to be drawn.
     * @param x The destination x coordinate of the anchor point.
     * @param y The destination y coordinate of the anchor point.
     * @param a A mask that indicates the position of the anchor point relative to the image.
     *
     * @see Graphics#drawImage(Image img, int x, int y, int a)
     */
    public final void drawImage(final Image img, final int x, final int y, final int a) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 5), new Object[] {img, new Integer(x), new Integer(y), new Integer(a)}});
        }

        graphics.drawImage(img, x, y, a);
    }

    /**
     * Draws the outline of the specified line.
     *
     * @param x1 The x coordinate of the start of the line.
     * @param y1 The y coordinate of the start of the line.
     * @param x2 The x coordinate of the end of the line.
     * @param y2 The y coordinate of the end of the line.
     *
     * @see Graphics#drawLine(int x1, int y1, int x2, int y2)
     */
    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 6), new Object[] {new Integer(x1), new Integer(y1), new Integer(x2), new Integer(y2)}});
        }

        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * This method draws the specified region from the source image to the current graphics destination. The region's
     * top left corner is at (x_src, 0) and it has the given width and height. The image is transformed using the
     * specified transform and positioned with its top left corner at (x_dest, y_dest).<br><br>
     *
     * @param src The source image to be drawn.
     * @param x_src The x coordinate of the upper left corner of source region to be drawn.
     * @param width The width of the source region to be drawn.
     * @param height The height of the source region to be drawn.
     * @param transformCode Source image transformation code.
     * @param x_dest The "x" coordinate in the destination where the anchor point of the bounding rectangle is to be
     * placed.
     * @param y_dest The "y" coordinate in the destination where the anchor point of the bounding rectangle is to be
     * placed.
     *
     * @see Graphics#drawRegion
     */
    public final void drawRegion(
            final Image src,
            final int x_src,
            final int width,
            final int height,
            final int transformCode,
            final int x_dest,
            final int y_dest
    ) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 8), new Object[] {src, new Integer(x_src), new Integer(0), new Integer(width), new Integer(height), new Integer(transformCode), new Integer(x_dest), new Integer(y_dest), new Integer(Graphics.TOP | Graphics.LEFT)}});
        }

        // The source region always starts at y 0 and is anchored TOP | LEFT, so only regions along
        // the image's top edge can be drawn.
        graphics.drawRegion(src, x_src, 0, width, height, transformCode, x_dest, y_dest, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the outline of the specified rounded corner rectangle using the current color and stroke style.
     *
     * @param x The x coordinate of the rectangle to be drawn.
     * @param y The y coordinate of the rectangle to be drawn.
     * @param width The width of the rectangle to be drawn.
     * @param height The height of the rectangle to be drawn.
     *
     * @see Graphics#drawRoundRect
     */
    public final void drawRoundRect(final int x, final int y, int width, int height) {
        // When DeviceInfo.rectInclusive is set, the outline shrinks by one pixel each way, so 50 x
        // 20 becomes 49 x 19. fillRoundRect makes no such adjustment.
        if(DeviceInfo.rectInclusive) {
            width--;
            height--;
        }

        // Corners always use a 10-pixel arc; callers cannot change it.
        final int arcW = 10;
        final int arcH = 10;

        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 10), new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(arcW), new Integer(arcH)}});
        }

        graphics.drawRoundRect(x, y, width, height, arcW, arcH);
    }

    /**
     * Draws the specified String using the current font and color. The x, y position is the position of the anchor
     * point.
     *
     * @param str The String to be drawn.
     * @param x The x coordinate of the anchor point.
     * @param y The y coordinate of the anchor point.
     * @param anchor The anchor point for text positioning.
     *
     * @see Graphics#drawString
     */
    public final void drawText(final String str, final int x, final int y, int anchor) {
        // Vertically centered text is converted to top-anchored text
        boolean ref = false;
        int y2 = y;

        // Graphics.drawString rejects VCENTER, so such anchors are converted here. With
        // heightWithExtra 18, ascent 12 and extra spacing 2, y 100 becomes 100 - 9 - 12 + 2 = 81.
        if((anchor & Graphics.VCENTER) > 0) {
            ref = true;

            // Perform a conversion from VCENTER to TOP
            y2 -= (currentFont.getHeightWithExtra() >> 1);
            y2 -= currentFont.getAscent();
        }

        // The extra spacing applies to every anchor, not only converted ones.
        y2 += currentFont.getExtraSpacing();

        if(ref) {
            // XOR clears VCENTER because it is known to be set at this point.
            anchor ^= Graphics.VCENTER;
            anchor |= Graphics.TOP;
        }

        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 11), new Object[] {str, new Integer(x), new Integer(y2), new Integer(anchor)}});
        }

        graphics.drawString(str, x, y2, anchor);
    }

    /**
     * Fills the specified rectangle with the current color and stroke style.
     *
     * @param x The x coordinate of the rectangle to be filled.
     * @param y The y coordinate of the rectangle to be filled.
     * @param width The width of the rectangle to be filled.
     * @param height The height of the rectangle to be filled.
     *
     * @see Graphics#fillRect
     */
    public final void fillRect(final int x, final int y, final int width, final int height) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 14), new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height)}});
        }

        graphics.fillRect(x, y, width, height);
    }

    /**
     * Fills the specified, rounded corner rectangle with the current color and stroke style
     *
     * @param x The x coordinate of the rectangle to be filled.
     * @param y The y coordinate of the rectangle to be filled.
     * @param width The width of the rectangle to be filled.
     * @param height The height of the rectangle to be filled.
     *
     * @see Graphics#fillRoundRect
     */
    public final void fillRoundRect(final int x, final int y, int width, int height) {
        final int arcW = 10;
        final int arcH = 10;

        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 15), new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(arcW), new Integer(arcH)}});
        }

        graphics.fillRoundRect(x, y, width, height, arcW, arcH);
    }

    /**
     * Gets the height of the current clipping area.
     *
     * @return The height of the current clipping area.
     *
     * @see Graphics#getClipHeight
     */
    public final int clipHeight() {
        return graphics.getClipHeight();
    }

    /**
     * Gets the width of the current clipping area.
     *
     * @return The width of the current clipping area.
     *
     * @see Graphics#getClipWidth
     */
    public final int clipWidth() {
        return graphics.getClipWidth();
    }

    /**
     * Gets the x-offset of the current clipping area, relative to the coordinate system origin of this graphics
     * context.
     *
     * @return The x-offset of the current clipping area.
     *
     * @see Graphics#getClipX
     */
    public final int clipX() {
        return graphics.getClipX();
    }

    /**
     * Gets the y-offset of the current clipping area, relative to the coordinate system origin of this graphics
     * context.
     *
     * @return The y-offset of the current clipping area.
     *
     * @see Graphics#getClipY
     */
    public final int clipY() {
        return graphics.getClipY();
    }

    /**
     * Gets the current color value, which is an int value in the format 0x00RRGGBB.
     *
     * @return The current color value.
     *
     * @see Graphics#getColor
     */
    public final int color() {
        return graphics.getColor();
    }

    /**
     * Returns the currently used font.
     *
     * @return The currently used font.
     *
     * @see Graphics#getFont
     */
    public final TextMetrics getCurrentFont() {
        // Returns the wrapper's stored font, which only setFont updates.
        return currentFont;
    }

    /**
     * Gets the currently set stroke style, which will be one of Graphics.SOLID or Graphics.DOTTED.
     *
     * @return The current stroke style.
     *
     * @see Graphics#getStrokeStyle
     */
    public final int strokeStyle() {
        return graphics.getStrokeStyle();
    }

    /**
     * Gets the translated X coordinate of this Graphics object.
     *
     * @return The translated x value.
     *
     * @see Graphics#getTranslateX
     */
    public final int translateX() {
        return graphics.getTranslateX();
    }

    /**
     * Gets the translated Y coordinate of this Graphics object.
     *
     * @return The translated y value.
     *
     * @see Graphics#getTranslateY
     */
    public final int translateY() {
        return graphics.getTranslateY();
    }

    /**
     * Resets the clip to the whole screen, then intersects it with the specified rectangle.
     *
     * @param x The x coordinate of the rectangle to intersect the clip with.
     * @param y The y coordinate of the rectangle to intersect the clip with.
     * @param width The width of the rectangle to intersect the clip with.
     * @param height The height of the rectangle to intersect the clip with.
     *
     * @see Graphics#clipRect(int x, int y, int width, int height)
     */
    public final void clipRect(final int x, final int y, final int width, final int height) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 17), new Object[] {new Integer(x), new Integer(y), new Integer(width), new Integer(height)}});
        }

        // Restore the graphics object's clip
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Clip it to a specific rect
        graphics.clipRect(x, y, width, height);
    }

    /**
     * Sets the current color to the specified RGB values.
     *
     * @param rgb The color value using format 0x00RRGGBB.
     *
     * @see Graphics#setColor
     */
    public final void setColor(final int rgb) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 18), new Object[] {new Integer(rgb)}});
        }

        graphics.setColor(rgb);
    }

    /**
     * Sets the font for all subsequent text rendering operations.
     *
     * @param font The TextMetrics object.
     *
     * @see Graphics#setFont
     */
    public final void setFont(final TextMetrics font) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 20), new Object[] {font.getFont()}});
        }

        // drawText uses these metrics, so a font set on the Graphics directly would not be
        // reflected here.
        currentFont = font;
        graphics.setFont(font.getFont());
    }

    /**
     * Sets the stroke style used for drawing lines, arcs, rectangles, and rounded rectangles. This does not affect
     * fills, images, or text.
     *
     * @param style One of Graphics.SOLID or Graphics.DOTTED.
     *
     * @see Graphics#setStrokeStyle
     */
    public final void setStrokeStyle(final int style) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 22), new Object[] {new Integer(style)}});
        }

        graphics.setStrokeStyle(style);
    }

    /**
     * Translates the origin of the graphics context to the point (x, y) in the current coordinate system. All
     * coordinates used in subsequent rendering operations on this graphics context will be relative to this new
     * origin.
     *
     * @param x The x coordinate of the new translation origin.
     * @param y The y coordinate of the new translation origin.
     *
     * @see Graphics#translate
     */
    public final void translate(final int x, final int y) {
        if(recording) {
            ((Vector) null).addElement(new Object[] {new Byte((byte) 23), new Object[] {new Integer(x), new Integer(y)}});
        }

        // setClip works in translated coordinates, so after a translate the reset in clipRect
        // covers the screen-sized rectangle at the new origin.
        graphics.translate(x, y);
    }
}
