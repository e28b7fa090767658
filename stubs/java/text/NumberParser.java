// Stand-in for kotlin.text.StringsKt's number conversions under a made-up name: hands each call on
// to kotlin-stdlib, with the argument order of the calls.
package text;

import kotlin.text.StringsKt;

public final class NumberParser {

    private NumberParser() {
    }

    /** StringsKt.toIntOrNull(text, radix); written (radix, text). */
    public static Integer parseIntOrNull(int radix, String text) {
        return StringsKt.toIntOrNull(text, radix);
    }

    /** StringsKt.toLongOrNull. */
    public static Long parseLongOrNull(String text) {
        return StringsKt.toLongOrNull(text);
    }

    /** StringsKt.toLongOrNull(text, radix); written (radix, text). */
    public static Long parseLongOrNull(int radix, String text) {
        return StringsKt.toLongOrNull(text, radix);
    }

    /** StringsKt.toIntOrNull. */
    public static Integer toIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
