package unnamed;

/**
 * Subclasses must supply the view and the enter and exit hooks; onUpdate may be left as is.
 */
public abstract class Scene {
    /**
     *  Creates the ElementList that represents the scene's view.
     */
    public abstract ElementList createView();

    /**
     * Called when the scene is entering the screen.
     */
    public abstract void onEnter();

    /**
     * Called when the scene is exiting the screen.
     */
    public abstract void onExit();

    /**
     * Updates the scene model. This method is empty by default; override it for custom behavior.
     */
    public void onUpdate() { }
}
