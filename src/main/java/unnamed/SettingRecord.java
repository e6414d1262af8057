/*
 * Encodes one setting as an int type tag, the key in writeUTF form, then the value, and fromBytes
 * reads that same layout back. Tags 0 to 4 stand for Integer, Boolean, Long, Byte and String, the
 * only value types accepted. I/O errors escape both methods unchecked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Record holding a single primitive setting under a string key, so that
 * settings can be stored persistently in the RMS.
 * 
 * @see GameContext#saveSetting(String)
 */
public final class SettingRecord extends RecordCodec
{

   public Object value;
   
   public String key;
   
   public SettingRecord(String key, Object value)
   {
      this.value = value;
      this.key = key;
   }
   
   /**
    * Example: key "a" with Integer 5 gives 11 bytes: the 4-byte tag 0, two length bytes plus one
    * byte for "a", and 4 value bytes.
    */
   public final byte[] toBytes()
   {
      try {
         DataOutputStream output;
         ByteArrayOutputStream bytes;
         output = new DataOutputStream(
            bytes = new ByteArrayOutputStream());
         if(this.value instanceof Integer) {
            output.writeInt(0);
            output.writeUTF(this.key);
            output.writeInt((Integer)this.value);
         } else if(this.value instanceof Boolean) {
            output.writeInt(1);
            output.writeUTF(this.key);
            output.writeBoolean((Boolean)this.value);
         } else if(this.value instanceof Long) {
            output.writeInt(2);
            output.writeUTF(this.key);
            output.writeLong((Long)this.value);
         } else if(this.value instanceof Byte) {
            output.writeInt(3);
            output.writeUTF(this.key);
            output.writeByte(((Byte)this.value).byteValue());
         } else {
            if(!(this.value instanceof String)) {
               // Any other value type, null included, is rejected before anything is written.
               throw new IllegalArgumentException();
            }

            output.writeInt(4);
            output.writeUTF(this.key);
            output.writeUTF((String)this.value);
         }

         return bytes.toByteArray();
      } catch(IOException e) {
         throw SettingRecord.<RuntimeException>rethrowUnchecked(e);
      }
   }

   public final Node getKeyComparator()
   {
      // Ordering uses a value derived from the key alone, never the stored value.
      return new LongValue(encodeKey(this.key));
   }

   /**
    * Returns a new record and leaves this one unchanged; an unknown tag throws
    * IllegalStateException.
    */
   public final RecordCodec fromBytes(byte[] data) {
      try {
         DataInputStream input;
         int type = (input = new DataInputStream(new ByteArrayInputStream(data))).readInt();
         String storedKey = input.readUTF();
         switch(type) {
         case 0:
            return new SettingRecord(storedKey, new Integer(input.readInt()));
         case 1:
            return new SettingRecord(storedKey, new Boolean(input.readBoolean()));
         case 2:
            return new SettingRecord(storedKey, new Long(input.readLong()));
         case 3:
            return new SettingRecord(storedKey, new Byte(input.readByte()));
         case 4:
            return new SettingRecord(storedKey, input.readUTF());
         default:
            throw new IllegalStateException();
         }
      } catch(IOException e) {
         throw SettingRecord.<RuntimeException>rethrowUnchecked(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // T is inferred as RuntimeException at each call site, so the checked exception escapes
      // undeclared. The method never returns, and the caller's throw only satisfies the compiler.
      throw (T) thrown;
   }

}
