package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

final class UrlOpener implements Runnable {
	
	UrlOpener(ScrollingTextScreen scrollingTextScreen) {
		this.owner = scrollingTextScreen;
	}

	private final ScrollingTextScreen owner;

	public final void run() {
		try {
			// platformRequest returns true when the MIDlet must exit before the request can be
			// served.
			if (GameContext.getInstance().midlet.platformRequest("http://www." + ScrollingTextScreen.getLinkTarget(this.owner))) {
				GameContext.getInstance().midlet.notifyDestroyed();
			}
		} catch (ConnectionNotFoundException e) {
			new MessagePopup(Strings.get("PLATFORM_REQUEST_EX")).startAutoHide();
		}
	}

}
