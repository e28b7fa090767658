// Stand-in for kotlin.ranges.RangesKt's until under a made-up name: hands the call on to
// kotlin-stdlib.
package bounds;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class RangeFactory {

    private RangeFactory() {
    }

    /** RangesKt.until(from, to). */
    public static IntRange until(int from, int to) {
        return RangesKt.until(from, to);
    }
}
