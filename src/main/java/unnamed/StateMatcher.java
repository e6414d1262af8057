package unnamed;

public final class StateMatcher implements CodeListener {

	private Level l;
	/**
	 * Returns the level's previous active state. Only a match deactivates the level and closes the
	 * code screen.
	 */
	private boolean finish(SecretCodeScreen secretCodeScreen, boolean matched) {
		boolean previous = this.l.getActive();
		if (matched) {
			this.l.deactivate();
			secretCodeScreen.close();
		}
		return previous;
	}

	public StateMatcher(Level l) {
		this.l = l;
	}

	public final void reset() {
		// Reset turns the level to face the opposite direction.
		l.facing = Level.oppositeDirection(l.facing);
		l.setSecretScreen(null);
	}

	public final int getPriority() {
		return l.randomCode.length;
	}

	// matches when every entered byte equals the level's code at the same index.

	public final boolean readFrom(SecretCodeScreen secretCodeScreen, byte[] otherBytes) {
		for (int i = 0; i < otherBytes.length; i++) {
			 if (otherBytes[i] != l.randomCode[i]) {
				finish(secretCodeScreen, false);
				return false;
			}
		}
		finish(secretCodeScreen, true);
		return true;
	}
}
