package unnamed;

/**
 * Receives the digits typed on a SecretCodeScreen.
 */
public interface CodeListener {
   int getPriority();

   void reset();

   boolean readFrom(SecretCodeScreen screen, byte[] data);
}
