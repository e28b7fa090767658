// Stand-in for R8's name of kotlin.text.StringsKt (its __StringNumberConversionsKt part): hands
// each call on to kotlin-stdlib, with the argument order of the calls.
package P2;

import kotlin.text.StringsKt;

public final class q_2 {

    private q_2() {
    }

    /** StringsKt.toIntOrNull. */
    public static Integer B(String text) {
        return StringsKt.toIntOrNull(text);
    }

    /** StringsKt.toLongOrNull(text, radix); written (radix, text). */
    public static Long C(int radix, String text) {
        return StringsKt.toLongOrNull(text, radix);
    }

    /** StringsKt.toLongOrNull. */
    public static Long D(String text) {
        return StringsKt.toLongOrNull(text);
    }
}
