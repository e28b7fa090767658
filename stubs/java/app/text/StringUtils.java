// Stand-in for kotlin.text.StringsKt under a made-up name: hands each call on to kotlin-stdlib,
// with the argument order of the calls and the defaults they leave out.
package app.text;

import kotlin.text.StringsKt;

public final class StringUtils {

    private StringUtils() {
    }

    /** StringsKt.contains(text, c), not ignoring case. */
    public static boolean containsChar(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    /** StringsKt.isBlank. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** StringsKt.take(text, n); written (n, text). */
    public static String take(int n, String text) {
        return StringsKt.take(text, n);
    }
}
