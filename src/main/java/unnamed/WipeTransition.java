package unnamed;

/**
 * A simple screen wipe transition. Depending on its mode, it fills the screen with black either at once or as a bar
 * whose size changes with the time elapsed since {@link #startTime}, over 500 ms.
 */
public final class WipeTransition extends BaseScreen {
    /** Time the transition was started, in milliseconds. */
    public long startTime = 0;

    /**
     * Mode of this transition (0 - nothing drawn; 1 - bar growing from the top; 2 - bar shrinking towards the bottom;
     * 3 - fill without animation).
     */
    public int mode;

    public final boolean blocksInput() {
        return false;
    }

    public final boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    public final void draw(GraphicsWrapper g) {
        // The colour is set before the mode check since every mode that draws fills in black.
        g.setColor(0);

        if(this.mode == 0) {
            return;
        }

        if(this.mode == 3) {
            g.fillRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
            return;
        }

        try {
            long time = (System.currentTimeMillis() - startTime);
            int barHeight = 0;
            if(time > 0) {
                // The bar height works out to screenHeight * time / 500. On a 320-pixel screen,
                // 250 ms gives rat 2.0 and a 160-pixel bar. Zero or negative elapsed time keeps it
                // at 0.
                double rat = 500.0 / time;
                if(rat > 0) {
                    barHeight = (int)(DeviceInfo.screenHeight / rat);
                } else {
                    barHeight = 0;
                }
            }

            if(mode == 1) {
                g.fillRect(0, 0, DeviceInfo.screenWidth, barHeight);
            } else if(mode == 2) {
                // This area runs from barHeight to the bottom, so it shrinks as barHeight grows.
                g.fillRect(0, barHeight, DeviceInfo.screenWidth, DeviceInfo.screenHeight - barHeight);
            }
        } catch(Exception e) {
            // Ignore any exception; nothing more is drawn for this frame.
        }
    }

    /**
     * Returns true if this transition has not ended (meaning that its elapsed time is less than 500ms).
     */
    public final boolean isAnimating() {
        return (System.currentTimeMillis() - startTime < 500);
    }
}
