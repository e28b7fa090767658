// Stand-in for R8's name of kotlin.ranges.RangesKt, with kotlin.io.TextStreamsKt merged in: hands
// each call on to kotlin-stdlib.
package p1;

import java.io.Reader;

import kotlin.io.TextStreamsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class a_2 {

    private a_2() {
    }

    /** RangesKt.until(from, to). */
    public static IntRange T(int from, int to) {
        return RangesKt.until(from, to);
    }

    /** RangesKt.coerceIn(value, min, max) for doubles. */
    public static double g(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** RangesKt.coerceIn(value, min, max) for ints. */
    public static int h(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** RangesKt.coerceIn(value, min, max) for longs. */
    public static long i(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** TextStreamsKt.readText(reader). */
    public static String J(Reader reader) {
        return TextStreamsKt.readText(reader);
    }
}
