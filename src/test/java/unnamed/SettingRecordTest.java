/*
 * Checks how RecordCodec turns a key into a number, how a SettingRecord's key and value survive
 * toBytes and fromBytes, and how the comparator nodes order records by key.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The setting records that keep the best time, and the key encoding that orders them. */
public class SettingRecordTest {

    @Test
    public void keysEncodeDigitsAndLettersByPlace() {
        // A key's first character sits at place 36^11 and its second at 36^10, so "A1" encodes as
        // 11·36^11 + 1·36^10.
        long letterA = 11L * 36L * 36L * 36L * 36L * 36L * 36L * 36L * 36L * 36L * 36L * 36L;
        long digitOneNext = 36L * 36L * 36L * 36L * 36L * 36L * 36L * 36L * 36L * 36L;
        assertEquals(letterA + digitOneNext, RecordCodec.encodeKey("A1"));
        assertEquals(RecordCodec.encodeKey("A1"), RecordCodec.encodeKey("a1"));
        // Other characters add nothing but still take their place.
        assertEquals(letterA + digitOneNext / 36L, RecordCodec.encodeKey("a-1"));
        // A null key encodes as the largest long.
        assertEquals(Long.MAX_VALUE, RecordCodec.encodeKey(null));
        // A twelfth character adds nothing, so keys that agree on their first eleven characters
        // encode the same.
        assertEquals(RecordCodec.encodeKey("abcdefghijk"), RecordCodec.encodeKey("abcdefghijkz"));
    }

    @Test
    public void everyValueTypeSurvivesARoundTrip() {
        // The values are one of each accepted type, including a negative int and a long that needs
        // more than 32 bits.
        Object[] values = {new Integer(-83456), Boolean.TRUE, new Long(1L << 40), new Byte((byte) 7), "text"};
        for (int i = 0; i < values.length; i++) {
            // An empty record reads the bytes, and fromBytes returns the decoded record.
            SettingRecord read = (SettingRecord) new SettingRecord(null, null)
                    .fromBytes(new SettingRecord("bestTime", values[i]).toBytes());
            assertEquals("bestTime", read.key);
            assertEquals(values[i], read.value);
        }
        try {
            new SettingRecord("bestTime", new Double(1)).toBytes();
            fail("a value without a type tag is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void recordsAreOrderedByTheirKeys() {
        // Comparison ignores case and value, since "BESTTIME" with a value equals "bestTime"
        // without one.
        Node best = new SettingRecord("bestTime", null).getKeyComparator();
        Node engine = new SettingRecord("gameEngine", null).getKeyComparator();
        assertTrue(best.isLessThan(engine));
        assertTrue(engine.isGreaterThan(best));
        assertTrue(best.isEqualTo(new SettingRecord("BESTTIME", new Integer(1)).getKeyComparator()));
    }
}
