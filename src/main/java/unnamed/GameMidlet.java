package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * A base class for the game's {@link MIDlet}. It sets up the game context, canvas and game loop on the first start
 * and resumes them on later starts.
 */
public abstract class GameMidlet extends MIDlet {
    /**
     * False until the first call to this.startApp(), true afterwards. It is used to determine whether to resume the
     * app or to start the initialization procedures. It is accessed synchronously only.
     */
    private boolean started = false;

    /**
     * Resetting started makes the next startApp run the full initialization again instead of
     * resuming.
     */
    protected void destroyApp(
        boolean unconditional
    ) {
        synchronized(this) {
            started = false;
        }

        // The repaint timer is a thread of its own; a new start makes a new one.
        try {
            GameContext.getInstance().repaintLoop.pause();
        } catch(IllegalStateException e) {
            // Never started: nothing to stop.
        }

        // The scene stack, registry, context and settings are all dropped, so nothing from this
        // run carries into a new start.
        SceneStack.reset();
        SceneRegistry.resetInstance();
        GameContext.instance = null; // Dispose GameContext
        GameContext.settings = null; // Free the hashtable
    }

    public void pauseApp() {
        // An IllegalStateException here is taken to mean there is nothing to pause.
        try {
            // Pause the repaint loop
            GameContext.getInstance().repaintLoop.pause();
        } catch(IllegalStateException e) {
            // Nothing to pause; simply return.
        }
    }

    /**
     * Called when the app is started again after it has already been started once.
     */
    protected abstract void onRestart();

    protected final void startApp() {
        synchronized(this) {
            // Only the flag test and update run under the lock; the initialization below runs
            // outside it.
            if(! started) {
                started = true;
            } else {
                // The MIDlet has been started and is already running, simply resume
                try {
                    // onRestart runs before the repaint loop resumes; an IllegalStateException from
                    // either skips the rest.
                    onRestart();

                    GameContext.getInstance().repaintLoop.resume();
                } catch(IllegalStateException e) {
                    // See pauseApp()
                }

                return;
            }
        }

        // First start: the initialization chain
        MidletCanvas gameCanvas = new MidletCanvas();
        gameCanvas.setFullScreenMode(true);
        Display display = Display.getDisplay(this);
        RepaintLoop repaintLoop = new RepaintLoop();
        DeviceInfo.init(gameCanvas);
        GameContext.instance = new GameContext(this, repaintLoop, gameCanvas, display);
        // Settings start empty on every full initialization.
        GameContext.settings = new Hashtable<>();

        // Make sure the scene stack is initialized as well
        SceneStack.getInstance();

        // Push the start scene to begin app lifecycle
        SceneStack.push(createStartScene());
        display.setCurrent(gameCanvas);
        repaintLoop.resume();
    }

    /**
     * Creates and returns the first {@link Scene} that is pushed onto the scene stack at game startup.
     *
     * @return The initial application scene.
     */
    public abstract Scene createStartScene();
}
