package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A large prop (decoration) placed in a level, consisting of a name and
 * flags that control whether a selection marker is drawn over it.
 *
 * <p><b>Image caching:</b> Prop images are cached in a static {@link Hashtable}
 * keyed by the prop name. During draw, if the image has not been loaded yet,
 * it is decoded from {@code /res/large_props/<name>.png}. If that fails,
 * {@code /res/large_props/missingno.png} is cached instead.
 *
 * @see LargeProp#draw
 */
public class LargeProp {
    /**
     * Static cache of prop images keyed by prop name.
     * Images are loaded lazily and retained.
     */
    private static final Hashtable imageCache = new Hashtable();

    /** The prop name used to look up the image resource. */
    private String name;

    /** Whether the selection marker may be drawn over this prop. */
    public boolean selectable;

    /** Whether the selection marker depends on the level check. */
    public boolean interactive;

    /**
     * Constructs a large prop with the given name and flags.
     *
     * @param name        prop name, used as the PNG resource path
     *                    {@code "/res/large_props/" + name + ".png"}
     * @param selectable  whether the selection marker may be drawn
     * @param interactive whether the selection marker depends on the level check
     */
    public LargeProp(String name, boolean selectable, boolean interactive) {
        this.name = name;
        this.selectable = selectable;
        this.interactive = interactive;
    }

    /**
     * Renders this prop at pixel position (i, j) on the given graphics.
     *
     * <p>Drawing order:
     * <ol>
     *   <li>Loads the prop image into the static cache if needed.</li>
     *   <li>Draws the image at (i, j), clipped to its bounds.</li>
     *   <li>If selected (and either selectable or interactive), draws the
     *       selection sprite, unless the prop is interactive and the level
     *       check for (tileX, tileY) fails.</li>
     * </ol>
     *
     * @param g          graphics context to draw onto
     * @param i          x position in pixels
     * @param j          y position in pixels
     * @param selected   true if the cursor is on this prop
     * @param tileX      column passed to the level check
     * @param tileY      row passed to the level check
     * @param level      current level
     */
    public final void draw(GraphicsWrapper g, int i, int j, boolean selected, int tileX, int tileY, Level level) {
        // Fetch the prop image from the PNG resource.
        String key = this.name;
        // The path is built on every draw, even when the image is already cached.
        String resourcePath = new StringBuffer().append("/res/large_props/").append(key).append(".png").toString();

        try {
            // Only IOException triggers the fallback; other exceptions from createImage propagate
            // out of draw.
            if (!imageCache.containsKey(key)) {
                imageCache.put(key, Image.createImage(resourcePath));
            }
        } catch (IOException e) {
            try {
                // If the fallback also fails, nothing is cached under this name, so both loads are
                // retried on every draw.
                imageCache.put(key, Image.createImage("/res/large_props/missingno.png"));
            } catch (Exception ignored) {
            }
        }

        Image propImage;
        // A null image skips only the image; the selection highlight below is still drawn.
        if ((propImage = (Image) imageCache.get(key)) != null) {
            g.clipRect(i, j, propImage.getWidth(), propImage.getHeight());
            // (i, j) is the image's top-left corner.
            g.drawImage(propImage, i, j, Graphics.TOP | Graphics.LEFT);
        }

        // If selected (and either selectable or interactive), draw a highlight.
        if (selected && (this.selectable || this.interactive)) {
            // Interactive props only get the highlight when the level check passes.
            if (this.interactive && !level.isOnUsableSide(tileX, tileY)) {
                // This return comes before the clip reset below, so g keeps the clip set for the
                // image.
                return;
            }

            // The clip is widened to the full screen first so the highlight is not cut to the
            // image bounds.
            g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);

            TileSprite.drawSprite(g, 47, 0, i, j);
        }
    }

    /**
     * Pre-loads the given prop image from a PNG resource file into the image
     * cache. If the PNG fails to load, the method silently returns.
     *
     * @param name the prop name, used with {@code "/res/large_props/"} prefix
     */
    public static void preloadImage(String name) {
        // Unlike draw, there is no fallback here; a failed preload leaves draw to retry and fall
        // back later.
        String path = new StringBuffer().append("/res/large_props/").append(name).append(".png").toString();

        try {
            if (!imageCache.containsKey(name)) {
                imageCache.put(name, Image.createImage(path));
            }
        } catch (IOException ignored) {
        }
    }
}
