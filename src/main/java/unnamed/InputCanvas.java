package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that translates pointer events into key presses.
 */
public abstract class InputCanvas extends MainCanvas {
    /**
     * Pointer last-pressed X screen coordinate and Y coordinate.
     */
    private int pressX = 0, pressY = 0;

    /**
     * Dragged flag. Set to false in pointerPressed(), and set to true once a drag event (which is interpreted as a
     * directional key) has been detected.
     */
    private boolean dragged = false;

    public InputCanvas() {
        super();

        // Trigger singleton system instantiation
        SceneRegistry.getInstance();
        // Both singletons exist once the canvas is constructed.
        SceneStack.getInstance();
    }

    protected void pointerPressed(int x, int y) {
        dragged = false;
        pressX = x;
        pressY = y;
    }

    protected void pointerReleased(int x, int y) {
        // A press that turned into a drag sends no key on release.
        if(dragged) {
            // Disallow the event from being sent to keyPressed if it was a drag
            return;
        }

        // Taps in the bottom 30 pixels act as the left or right soft key, chosen by screen half.
        // Any other tap sends the code of FIRE as a key code.
        if(y > getHeight() - 30) {
            if(x < getWidth() / 2) {
                keyPressed(DeviceInfo.softLeftKey);
            } else {
                keyPressed(DeviceInfo.softRightKey);
            }
        } else {
            keyPressed(Canvas.FIRE);
        }

        // The repaint is forced right away, so the key's effect shows before the next event.
        if(MainCanvas.repaintEnabled) {
            repaint();
            serviceRepaints();
        }
    }

    protected void pointerDragged(int x, int y) {
        // Distances are taken as absolute values; dyPos keeps the vertical sign, and x against
        // pressX the horizontal one.
        int dx = x > pressX ? x - pressX : pressX - x;
        int dy;
        boolean dyPos; // Is the dy variable +ve or -ve

        if(y > pressY) {
            dyPos = true;
            dy = y - pressY;
        } else {
            dyPos = false;
            dy = pressY - y;
        }

        // Below the threshold, dragged stays false, so the release still counts as a tap.
        if(dx <= 15 && dy <= 15) {
            // Ignore pointer movements of 15 pixels or less
            return;
        }

        // pressX and pressY are not updated, so every further drag event past 15 pixels sends
        // another key. When dx equals dy no key is sent, yet the release is still suppressed.
        if(dx > dy && x < pressX) {
            keyPressed(Canvas.LEFT);
        } else if(dx > dy && x > pressX) {
            keyPressed(Canvas.RIGHT);
        } else if(dy > dx && dyPos) {
            keyPressed(Canvas.DOWN);
        } else if(dy > dx && !dyPos) {
            keyPressed(Canvas.UP);
        }

        // This was a drag event, so the following pointer release is not sent as a key press
        dragged = true;
    }

    /**
     * Pops the scene stack to its base when it has one; e may be null.
     */
    public static void logException(Exception e) {
        if(e != null) {
            String exStr = "Exception: " + e.getClass().getName() + " / " + e.getMessage();
            if(exStr != null) {
                e.getMessage();
            }
        }

        // Pop the scene stack if it has a base scene
        if(SceneStack.getInstance().hasBase()) {
            SceneStack.getInstance().popTo();
        }

        if(e != null) {
            String exStr = "Exception: " + e.getClass().getName() + " / " + e.getMessage();
            if(exStr != null) {
                e.getMessage();
            }
        }
    }

    protected void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
    }

    public void paint(Graphics g) {
        super.paint(g);
    }
}
