// Stand-in for kotlin.ranges.RangesKt under a made-up name: hands each call on to kotlin-stdlib.
package app.numbers;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class RangeFactory {

    private RangeFactory() {
    }

    /** RangesKt.coerceIn(value, min, max) for longs. */
    public static long coerceIn(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** RangesKt.until(from, to). */
    public static IntRange until(int from, int to) {
        return RangesKt.until(from, to);
    }
}
