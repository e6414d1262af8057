/*
 * Starts the game in MicroEmulator once for the whole class, so TextWrapper measures with the
 * emulated default font and RecordIndex writes to the emulator's in-memory record stores. Stops
 * the game after the last test.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Text wrapping and the indexed record store, on the emulated phone's fonts and storage. */
public class TextAndStoreRulesTest {
    static Phone phone;
    static Font font;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
        font = Font.getDefaultFont();
    }

    @AfterClass
    public static void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void textWrapsAtWordsNewlinesAndSeparators() {
        // The width fits "one two " with its trailing space, so "three" starts a second line and
        // the space stays on the first.
        int width = font.stringWidth("one two ");
        assertArrayEquals(new String[] {"one two ", "three"}, TextWrapper.wrap("one two three", width, font));
        // Each of \r\n, \n\r and \r counts as a single break, so there are four lines and no empty
        // ones.
        assertArrayEquals(new String[] {"one", "two", "three", "four"},
                TextWrapper.wrap("one\r\ntwo\n\rthree\rfour", width, font));
        // The run of dashes breaks the line and is dropped, while the space before it stays.
        assertArrayEquals(new String[] {"one ", "two"}, TextWrapper.wrap("one --- two", width, font));
        // Empty text still gives one empty line rather than none.
        assertArrayEquals(new String[] {""}, TextWrapper.wrap("", width, font));
    }

    @Test
    public void aWordWiderThanTheLineIsSplitWithAHyphen() {
        String word = "abcdefghijklmnopqrstuvwxyz";
        // Each line holds at most six letters plus the hyphen, so the 26 letters need more than
        // three lines.
        String[] lines = TextWrapper.wrap(word, font.stringWidth("abcdef-"), font);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= font.stringWidth("abcdef-"));
            // The hyphen is cut from every line except the last, so the joined pieces must spell
            // the word again.
            joined.append(i < lines.length - 1 ? lines[i].substring(0, lines[i].length() - 1) : lines[i]);
            assertTrue(i == lines.length - 1 || lines[i].endsWith("-"));
        }
        assertTrue(lines.length > 3);
        assertEquals(word, joined.toString());
    }

    @Test
    public void theStoreKeepsRecordsInKeyOrderAcrossReopening() throws Exception {
        String name = "rules test store";
        // The empty record tells the store how to read its records back.
        RecordIndex store = RecordIndex.open(name, new SettingRecord(null, null));
        store.add(new SettingRecord("gameEngine", "b"));
        store.add(new SettingRecord("bestTime", new Integer(2)));
        store.add(new SettingRecord("zoom", Boolean.TRUE));
        assertEquals(3, store.size());
        // The records were added out of order, yet index 0 holds "bestTime", the lowest key.
        assertEquals("bestTime", ((SettingRecord) store.get(0)).key);
        store.close();

        // Reopening by the same name reads back what was written before close.
        store = RecordIndex.open(name, new SettingRecord(null, null));
        assertEquals(3, store.size()); // the header record is not one of them
        assertEquals(new Integer(2), ((SettingRecord) store.get(0)).value);
        assertEquals("gameEngine", ((SettingRecord) store.get(1)).key);
        assertEquals(Boolean.TRUE, ((SettingRecord) store.get(2)).value);
        try {
            // Index 3 is one past the three records, so get throws InvalidRecordIDException.
            store.get(3);
            fail("past the end");
        } catch (javax.microedition.rms.InvalidRecordIDException expected) {
        }
        store.close();
    }
}
