package unnamed;

/**
 * Holds one Scene reference, which starts out null.
 */
public final class SceneHolder {
	/** The held scene, or {@code null}. */
	public Scene scene = null;
}
