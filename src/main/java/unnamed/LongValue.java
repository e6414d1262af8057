/*
 * Wraps a long and compares it with another node, which must be a LongValue since compareValue
 * casts it.
 */
package unnamed;

public final class LongValue implements Node {
	private int compareValue(Node node) {
		LongValue longValue = (LongValue)node;
		long v = longValue.value;
		// Compares instead of subtracting, so extreme values cannot overflow.
		return (this.value == v) ? 0 : ((this.value < v) ? -1 : 1);
	}
	public LongValue(long v) {
		value = v;
	}
	private long value;
	
	public final boolean isEqualTo(Node node) {
		return compareValue(node) == 0;
	}

	public final boolean isGreaterThan(Node node) {
		return compareValue(node) > 0;
	}

	public final boolean isLessThan(Node node) {
		return compareValue(node) < 0;
	}
}
