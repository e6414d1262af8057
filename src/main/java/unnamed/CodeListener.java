package unnamed;

/**
 * Receives the digits typed on a SecretCodeScreen.
 */
public interface CodeListener {
   int getCodeLength();

   void onClose();

   boolean matches(SecretCodeScreen screen, byte[] data);
}
