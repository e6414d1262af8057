package unnamed;

import java.util.TimerTask;

/**
 * A minimal {@link TimerTask} that triggers a canvas repaint.
 */
public final class RepaintTask extends TimerTask {
    /**
     * Updates the shared state and asks the canvas to repaint.
     */
    public final void run() {
        // The shared state is updated before the repaint request, so the next paint sees the new
        // values.
        GameContext.getInstance().repaintLoop.checkIdle();
        GameContext.getInstance().gameCanvas.repaint();
    }
}
