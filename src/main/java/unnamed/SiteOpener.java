/*
 * Asks the platform to open a fixed web address, exiting the MIDlet when the platform requires
 * that, or showing a localized error popup when no connection is found.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

final class SiteOpener implements Runnable {

	public final void run() {
		try {
			if (GameContext.getInstance().midlet.platformRequest("http://www.game-publisher.example")) {
				GameContext.getInstance().midlet.notifyDestroyed();
			}
		} catch (ConnectionNotFoundException e) {
			new MessagePopup(Strings.get("PLATFORM_REQUEST_EX")).startAutoHide();
		}
	}
}
