package unnamed;

public final class StateMatcher implements CodeListener {

	private Level level;
	/**
	 * Returns the level's previous active state. Only a match deactivates the level and closes the
	 * code screen.
	 */
	private boolean finish(SecretCodeScreen secretCodeScreen, boolean matched) {
		boolean previous = this.level.isLocked();
		if (matched) {
			this.level.unlock();
			secretCodeScreen.close();
		}
		return previous;
	}

	public StateMatcher(Level level) {
		this.level = level;
	}

	public final void onClose() {
		// Closing turns Lewis to face the opposite direction.
		level.facing = Level.oppositeDirection(level.facing);
		level.setSecretScreen(null);
	}

	public final int getCodeLength() {
		return level.randomCode.length;
	}

	// matches when every entered byte equals the level's code at the same index.

	public final boolean matches(SecretCodeScreen secretCodeScreen, byte[] otherBytes) {
		for (int i = 0; i < otherBytes.length; i++) {
			 if (otherBytes[i] != level.randomCode[i]) {
				finish(secretCodeScreen, false);
				return false;
			}
		}
		finish(secretCodeScreen, true);
		return true;
	}
}
