package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * This is a central point of reference for the game. It holds the MIDlet,
 * the repaint loop, the canvas the game is drawn on and the Display, plus a
 * table of settings.
 * <br/><br/>
 * Additionally, this class declares the
 * <code>GameContext</code> object representing the
 * context of the currently running instance of the game.
 */
public final class GameContext
{
   public final RepaintLoop repaintLoop;
   public final InputCanvas gameCanvas;
   public final Display display;
   public final MIDlet midlet;
   /**
    * Stays null until assigned, and getInstance throws IllegalStateException until then.
    */
   static GameContext instance;
   static Hashtable settings;
   
   GameContext(MIDlet midlet, RepaintLoop repaintLoop, InputCanvas gameCanvas, Display display)
   {
      this.midlet = midlet;
      this.repaintLoop = repaintLoop;
      this.gameCanvas = gameCanvas;
      this.display = display;
      // The settings table is static but recreated by each constructor, so a new context drops all
      // earlier settings.
      settings = new Hashtable();
   }


   public static GameContext getInstance()
   {
      if(instance == null) {
         throw new IllegalStateException();
      } else {
         return instance;
      }
   }

   /**
    * This method stores the value <code>object</code> in the
    * settings <code>Hashtable</code> associated with the String
    * <code>key</code>.
    */
   public static Object putSetting(String key, Object value)
   {
      // Returns the previous value for the key, or null if there was none.
      return settings.put(key, value);
   }
   
   /**
    * This method returns the value associated with the
    * <code>String</code> <code>key</code> from the settings table.
    */
   public static Object getSetting(String key)
   {
      Object setting;
      // Hashtable cannot hold null, so null means the key is missing, which throws instead of
      // returning null.
      if((setting = settings.get(key)) == null) {
         throw new IllegalArgumentException();
      } else {
         return setting;
      }
   }

   /**
    * This method saves the setting with the <code>String</code>
    * <code>key</code> to the <code>RMS</code>.
    */
   public static void saveSetting(String key)
   {
      RecordIndex index = null;
      // An unknown key throws here, before the store is opened. Any failure while storing is
      // ignored, and an opened store is closed either way.
      Object object = getSetting(key);
      SettingRecord record = new SettingRecord(key, object);

      try {
         (index = RecordIndex.open(
            "the cactusappstate store", record)).add(record);
      } catch(Exception exception) {
         ;
      }
      if(index != null) {
         index.close();
      }
   }
    
}
