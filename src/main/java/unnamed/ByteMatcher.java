package unnamed;

/**
 * Matches entered bytes against a fixed byte sequence; a match sets a bonus flag.
 */
public final class ByteMatcher implements CodeListener {

	private MainMenuScreen handler;
	private byte[] bytes;
	private int index = 1;

	/**
	 * Returns the flag's previous value. Only a true result sets the flag; false leaves it
	 * unchanged.
	 */
	private boolean testAndSet(boolean result) {
		boolean d = Level.bonusFlags[index];
		if (result) {
			Level.bonusFlags[index] = true;
		}
		return d;
	}

	public ByteMatcher(byte[] value, MainMenuScreen handler) {
		this.bytes = value;
		this.handler = handler;
	}

	public final void reset() {
		handler.showMenu();
	}

	public final int getPriority() {
		return bytes.length;
	}

	// matches when every entered byte equals the stored byte at the same index.

	public final boolean readFrom(SecretCodeScreen secretCodeScreen, byte[] otherBytes) {
		// Only the entered length is compared, so an empty entry matches.
		for (int i = 0; i < otherBytes.length; i++) {
			if (otherBytes[i] != bytes[i]) {
				testAndSet(false);
				return false;
			}
		}
		testAndSet(true);
		return true;
	}
}
