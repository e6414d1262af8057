package unnamed;

/**
 * Matches entered bytes against a fixed byte sequence; a match sets a bonus flag.
 */
public final class ByteMatcher implements CodeListener {

	private MainMenuScreen menu;
	private byte[] bytes;
	private int flagIndex = 1;

	/**
	 * Returns the flag's previous value. Only a true result sets the flag; false leaves it
	 * unchanged.
	 */
	private boolean testAndSet(boolean result) {
		boolean previous = Level.bonusFlags[flagIndex];
		if (result) {
			Level.bonusFlags[flagIndex] = true;
		}
		return previous;
	}

	public ByteMatcher(byte[] value, MainMenuScreen menu) {
		this.bytes = value;
		this.menu = menu;
	}

	public final void onClose() {
		menu.showMenu();
	}

	public final int getCodeLength() {
		return bytes.length;
	}

	// matches when every entered byte equals the stored byte at the same index.

	public final boolean matches(SecretCodeScreen secretCodeScreen, byte[] otherBytes) {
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
