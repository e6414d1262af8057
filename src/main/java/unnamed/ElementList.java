/*
 * Collects screens while inactive and hands them out as an array only while active, so a scene is
 * filled first and activated before its screens are read.
 */
package unnamed;

import java.util.Vector;

/**
 * The screen holder for a stack of screens.
 */
public final class ElementList {
	
	private boolean active = false;
	private BaseScreen[] snapshot;
	private Vector elements = new Vector();

	public final void deactivate() {
		this.active = false;
	}

	public final void activate() {
		this.active = true;
	}

	/**
	 * Copies the vector in insertion order; the copy is also kept in snapshot.
	 */
	public final BaseScreen[] toArray() {
		if (this.active) {
			BaseScreen[] screens = new BaseScreen[elements.size()];
			for (int i = 0; i < elements.size(); i++) {
				screens[i] = ((BaseScreen)elements.elementAt(i));
			}
			snapshot = screens;
			return snapshot;
		} else {
			throw new IllegalStateException();
		}
	}

	public final void add(BaseScreen screen) {
		if (active) {
			throw new IllegalStateException();
		}
		elements.addElement(screen);
	}

}
