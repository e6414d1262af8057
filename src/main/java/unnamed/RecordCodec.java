package unnamed;

/**
 * Abstract base class for record data objects that can be stored via
 * {@link RecordIndex}.
 *
 * <p>Subclasses implement:
 * <ul>
 *   <li>{@link #toBytes()} -- serialize the record to a byte array</li>
 *   <li>{@link #fromBytes(byte[])} -- deserialize from a byte array and
 *       return the resulting record</li>
 *   <li>{@link #getKeyComparator()} -- return a {@link Node} representing the
 *       record's key, used by the index for sorting</li>
 * </ul>
 *
 * <p>The static utility {@link #encodeKey(String)} encodes a string
 * (up to 11 characters) into a long value.
 *
 * @see RecordIndex#open(String, RecordCodec)
 * @see Node
 */
public abstract class RecordCodec {
    /**
     * Encodes a key string into a long value.
     *
     * <p>Each character is mapped to a number using:
     * <ul>
     *   <li>'0'-'9' -> 0 to 9</li>
     *   <li>'A'-'Z' -> 11 to 36 (after uppercasing)</li>
     *   <li>Any other character -> ignored</li>
     * </ul>
     *
     * <p>The encoded value is computed as
     * {@code result = sum(char_value * 36^(11 - index))}.
     *
     * @param key the string key to encode, may be {@code null}
     * @return the encoded key, or {@code Long.MAX_VALUE} if {@code key} is null
     */
    public static long encodeKey(String key) {
        // Long.MAX_VALUE is larger than any value a string can encode to; the largest sum, 36 at
        // every weight from 36^11 down to 36^1, is about 4.87e18.
        if (key == null) {
            return Long.MAX_VALUE;
        } else {
            long encoded = 0L;
            // Character i has weight 36^(11 - i): the first character has weight 36^11 and the
            // eleventh 36^1, so weight 36^0 is never used.
            int charLimit = 11;
            int keyLen = key.length();

            for (int i = 0; i < charLimit && i < keyLen; ++i) {
                char ch;
                int digit;
                // 48 and 65 are '0' and 'A'; digits map to 0..9 and letters to 11..36, so the
                // value 10 never occurs.
                if ((digit = (ch = Character.toUpperCase(key.charAt(i))) - 48) < 0 || digit > 9) {
                    digit = ch - 65;
                    if (digit < 0 || digit > 25) {
                        digit = -1;
                    } else {
                        digit += 11;
                    }
                }

                if (digit != -1) {
                    // digit is an int but exponent returns a long, so the product is computed as a
                    // long. For example, "A1" gives 11*36^11 + 1*36^10.
                    encoded += digit * exponent(11 - i);
                }
            }

            return encoded;
        }
    }

    /**
     * Computes 36 raised to the power {@code n}.
     *
     * @param n the exponent
     * @return 36^n as a long
     */
    private static long exponent(int n) {
        if (n == 0) {
            return 1L;
        } else {
            long base = 1L;

            for (int i = 0; i < n; ++i) {
                base *= 36L;
            }

            return base;
        }
    }

    /**
     * Serializes this record to a byte array for storage in the RMS record store.
     *
     * @return the serialized byte array
     */
    public abstract byte[] toBytes();

    /**
     * Deserializes record data from a byte array and returns the resulting
     * record.
     *
     * @param data  the serialized representation
     * @return the deserialized record
     */
    public abstract RecordCodec fromBytes(byte[] data);

    /**
     * Returns the {@link Node} used as this record's key in sort order.
     *
     * <p>The node is consulted by the {@link RecordIndex} via
     * {@link Node#isLessThan}, {@link Node#isGreaterThan}, and {@link Node#isEqualTo}
     * to maintain sorted position within each index bucket.
     *
     * @return a Node representing this record's key
     */
    public abstract Node getKeyComparator();
}
