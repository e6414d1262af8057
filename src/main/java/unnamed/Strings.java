package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * This class manages the text displayed in the game.
 * <br/><br/>
 * <code>ensureLoaded</code> ensures that the strings are loaded from
 * the <code>copy.txt</code> file, which holds the copy for the game as
 * <code>key=value</code> lines. Finally, the <code>get</code> function
 * retrieves a string from the copy hashtable with its <code>key</code>.
 */
public final class Strings
{

   private static Hashtable strings;
   public static final String[] acquisitionPopupKeys = new String[]{"KEY_ACQUISITION_POPUP_0", "KEY_ACQUISITION_POPUP_1", "KEY_ACQUISITION_POPUP_2", "KEY_ACQUISITION_POPUP_3"};

   /**
    * This static method ensures that the strings in the <code>copy.txt</code>
    * file are loaded before the game requests for it to be used.
    */
   public static void ensureLoaded() {
      // Loads only on the first call; later calls do nothing.
      if(strings == null) {
         strings = new Hashtable();
         loadFile("copy.txt");
      }
   }

   /**
    * This method reads the given file from <code>/res/</code> line by line
    * and stores each <code>key=value</code> line in the strings table.
    * @param fileName This fileName of the file to retrieve (<code>copy.txt</code>).
    */
   private static void loadFile(String fileName)
   {
      InputStream is;
      InputStreamReader reader;
      ByteArrayOutputStream byteStream;

      is = System.class.getResourceAsStream(
         new StringBuffer().append("/res/").append(fileName).toString());
      reader = new InputStreamReader(is);
      byteStream = new ByteArrayOutputStream();
      
      while(readLine(byteStream, reader)) {
         String line;
         try {
            // A line that cannot be decoded is skipped.
            line = new String(byteStream.toByteArray(), "UTF-8");
         } catch (Exception e) {
            continue;
         }

         int eq;
         // Lines without '=' are ignored. The key ends at the first '=', so values may contain
         // '='.
         if((eq = line.indexOf('=')) != -1) {
            String key;
            // The last character of the line is its newline, unless the file ends without one.
            key = (line = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line).substring(0, eq);
            String value = line.substring(eq + 1);

            strings.put(key, value);
         }
      }
      try {
         reader.close();
      } catch (Exception e) {
      }
   }

   /**
    * Reads one line, including its newline, into <code>buffer</code>.
    * Returns false when nothing could be read.
    */
   private static boolean readLine(ByteArrayOutputStream buffer, InputStreamReader reader) {
      buffer.reset();
      // Starting at 32 guarantees one pass of the loop. 10 is the newline that ends a line.
      int c = 32;

      while(c != 10) {
         try {
            // A reader that is not ready counts as end of input. Any partial line read so far is
            // still returned.
            if(!reader.ready()) {
               if(buffer.size() <= 0) {
                  return false;
               }

               return true;
            }

            c = reader.read();
         } catch (Exception e) {
            if(buffer.size() > 0) {
               return true;
            }

            return false;
         }

         buffer.write(c);
      }

      return true;
   }

   /**
    * This method retrieves a string from the copy hashtable with its key,
    * or returns the key itself when no string is stored for it.
    * Example key values are "KEY_ACQUISITION_POPUP_0" and "KEY_ACQUISITION_POPUP_1".
    */
   public static String get(String key) {
      // Calling this before ensureLoaded throws. A missing key returns the key itself, so missing
      // copy shows up as its key.
      if(strings == null) {
         throw new IllegalStateException();
      } else {
         try {
            String str;
            if((str = (String)strings.get(key)) == null) {
               return key;
            } else {
               return str;
            }
         } catch (Exception e) {
            return key;
         }
      }
   }
}
