package unnamed;

import java.util.Hashtable;

/**
 * Singleton that maps integer ids to SceneHolder entries wrapping registered scenes.
 */
public final class SceneRegistry {
    /** Scene entries in the game. */
    private Hashtable entries;

    /** Auto-increment counter to provide scene IDs. */
    private static int nextId = 1000;

    /** Static instance of this class (singleton). */
    private static SceneRegistry instance = null;

    private SceneRegistry() {
        entries = new Hashtable();
    }

    /**
     * Returns the static instance of this class (singleton).
     *
     * @see #resetInstance()
     */
    public static SceneRegistry getInstance() {
        if(instance == null) {
            instance = new SceneRegistry();
        }

        return instance;
    }

    /**
     * Retrieves the SceneHolder instance that the passed-in id is associated to.
     *
     * @param id The ID of the desired scene entry.
     *
     * @return The SceneHolder associated with the specified ID, or null if it could not find an association.
     */
    public final SceneHolder getEntry(int id) {
        // Ids never registered, or dropped by clearEntries, return null.
        return (SceneHolder)entries.get(Integer.valueOf(id));
    }

    /**
     * Registers a new scene. A newly-created identifier for the scene entry is returned by this method; it can be
     * used to retrieve the entry with {@link #getEntry getEntry}.
     *
     * @return A unique integer identifier for the newly-added scene.
     */
    public final int register(Scene scene) {
        SceneHolder s = new SceneHolder();
        s.scene = scene;
        // nextId is static and starts at 1000, so ids keep rising across clearEntries and
        // resetInstance.
        int sid = nextId++;
        entries.put(Integer.valueOf(sid), s);
        return sid;
    }

    /**
     * Clears all scene entries in the game. New scenes can be added with the {@link #register register} method.
     */
    public final void clearEntries() {
        // Old entries are dropped, but the id counter carries on.
        entries = new Hashtable();
    }

    /**
     * Destroys and clears the current instance of SceneRegistry.
     */
    public static void resetInstance() {
        // The next getInstance builds a new, empty registry.
        instance = null;
    }
}
