package unnamed;

/**
 * The drawing state MainCanvas.paint saves before a screen draws and restores after it.
 */
public final class GraphicsState {
    public int color;
    public TextMetrics font;
    public int strokeStyle;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public int translateX;
    public int translateY;
}
