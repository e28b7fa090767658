// Stand-in for a made-up name of kotlin.ranges.RangesKt: hands each call on to kotlin-stdlib.
package app.util;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class RangeFactory {

    private RangeFactory() {
    }

    /** RangesKt.until. */
    public static IntRange until(int from, int to) {
        return RangesKt.until(from, to);
    }
}
