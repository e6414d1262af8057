package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Overlay that draws an arrow image in the bottom-left corner and opens a
 * {@link GameScreen} for the current engine when the left soft key is pressed.
 */
final class ArrowHint extends BaseScreen {
    /** The arrow image loaded from {@code /res/arrows.png}. */
    private Image arrowImage;

    /** The {@link PlayState} whose engine is passed to the opened screen. */
    private final PlayState game;

    /**
     * Creates the hint overlay and attempts to load the arrow image from
     * {@code /res/arrows.png}.
     *
     * @param game the {@link PlayState} whose engine is used by the opened screen
     */
    ArrowHint(PlayState game) {
        // Assigned before the image load so the engine reference is set even when the image
        // resource cannot be read.
        this.game = game;
        arrowImage = null;

        try {
            arrowImage = Image.createImage("/res/arrows.png");
        } catch (Exception e) {
            // If the image fails to load, arrowImage stays null.
        }
    }

    /** Arrow hint blocks input (full-screen overlay). */
    @Override
    public final boolean blocksInput() { return true; }

    /**
     * Handles key input for the arrow hint overlay.
     *
     * @param keyCode    the raw key code
     * @param gameAction the mapped game action
     * @return {@code true} (always absorbed)
     */
    @Override
    public final boolean handleKey(int keyCode, int gameAction) {
        // Only the left soft key does anything, and not while the loop is paused; every other key
        // is still absorbed below.
        if (keyCode == DeviceInfo.softLeftKey && !GameLoop.isPaused()) {
            // Push a GameScreen overlay for the current engine.
            MainCanvas mc = GameContext.getInstance().gameCanvas;
            mc.pushOverlay(new GameScreen(game.engine));
        }
        // Returning true makes the input pump stop here, so overlays later in the stack never see
        // any key while this one is visible.
        return true;
    }

    /**
     * Draws the arrow image in the bottom-left corner of the screen.
     * Does nothing when the game loop is paused.
     *
     * @param g the graphics context to draw on
     */
    @Override
    public final void draw(GraphicsWrapper g) {
        // Paused frames draw nothing, matching the key handler, which ignores the soft key while
        // paused.
        if (GameLoop.isPaused()) return;

        g.drawImage(arrowImage, 0, DeviceInfo.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }
}
