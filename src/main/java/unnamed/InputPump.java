package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Background worker that drains queued key events and routes them to the
 * active overlay stack.
 */
final class InputPump implements Runnable {
    /** The owning canvas that accepts key events. */
    private final MainCanvas canvas;
    /** Queued key codes, capacity 5; the head is at index 0. */
    int[] keyQueue;
    /** Index of the last filled slot, or -1 when empty. */
    int pendingCount;
    /** Keeps the worker loop running while true. */
    private boolean running;

    InputPump(MainCanvas canvas) {
        this.canvas = canvas;
        this.keyQueue = new int[5];
        this.pendingCount = -1;
        this.running = true;
    }

    /** Worker loop that injects the next key into the active overlay stack. */
    public final void run() {
        do {
            // pendingCount is the index of the last filled slot, so 0 already means one queued
            // key.
            if (this.pendingCount >= 0) {
                try {
                    int keyCode = this.keyQueue[0];
                    this.canvas.lastKeyTime = System.currentTimeMillis();
                    boolean handled = true;
                    int gameAction = 0;
                    if (DeviceInfo.razrV3) {
                        // In this mode only key codes -5 to -1 are translated; any other code
                        // reaches overlays with game action 0.
                        if (keyCode >= -5 && keyCode < 0) {
                            try {
                                gameAction = this.canvas.getGameAction(keyCode);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        try {
                            gameAction = this.canvas.getGameAction(keyCode);
                        } catch (Exception ignored) {
                        }
                    }

                    // Soft keys override any mapped action with GAME_A and GAME_B, which
                    // overlays use to recognise them.
                    if (keyCode == DeviceInfo.softLeftKey) {
                        gameAction = Canvas.GAME_A;
                    } else if (keyCode == DeviceInfo.softRightKey) {
                        gameAction = Canvas.GAME_B;
                    }

                    // The overlay list is locked for the whole walk, so handleKey runs while
                    // holding that lock.
                    synchronized (MainCanvas.overlaysOf(this.canvas)) {
                        int overlayCount = MainCanvas.overlaysOf(this.canvas).size();

                        // The walk stops at the first overlay that is visible, blocks input and
                        // returns true from handleKey; handled then becomes false.
                        for (int i = 0; i < overlayCount && handled; ++i) {
                            BaseScreen screen;
                            if ((screen = (BaseScreen) MainCanvas.overlaysOf(this.canvas).elementAt(i)) != null && screen.blocksInput()
                                    && screen.visible && screen.handleKey(keyCode, gameAction)) {
                                handled = false;
                            }
                        }
                    }

                    // A repaint is requested after every key, whether or not an overlay took it.
                    this.canvas.requestRepaint();
                } catch (Exception ignored) {
                }

                // The key is removed even if delivery threw, so one failing key cannot stall the
                // queue. Slot 4 keeps its old value but lies beyond pendingCount.
                synchronized (this) {
                    this.keyQueue[0] = this.keyQueue[1];
                    this.keyQueue[1] = this.keyQueue[2];
                    this.keyQueue[2] = this.keyQueue[3];
                    this.keyQueue[3] = this.keyQueue[4];
                    --this.pendingCount;
                }
            } else {
                try {
                    synchronized (this) {
                        // wait must hold this monitor. pendingCount is checked again under it, so a
                        // key queued since the check above is not slept through.
                        if (this.pendingCount < 0) {
                            this.wait();
                        }
                    }
                } catch (InterruptedException ignored) {
                }
            }
        } while (this.running);
    }
}
