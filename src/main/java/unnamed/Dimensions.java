package unnamed;

/**
 * Sizes taken from the small plain font's metrics.
 */
public final class Dimensions {
	/**
	 * Both sizes come from the same font height, so the view is square.
	 */
	public static final int viewWidth = TextMetrics.smallPlain.getHeightWithExtra();
	public static final int viewHeight = TextMetrics.smallPlain.getHeightWithExtra();
}
