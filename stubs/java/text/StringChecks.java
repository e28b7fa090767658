// Stand-in for kotlin.text.StringsKt (its __StringsJVMKt part) under a made-up name: hands each
// call on to kotlin-stdlib, with the defaults the calls leave out.
package text;

import kotlin.text.StringsKt;

public final class StringChecks {

    private StringChecks() {
    }

    /** StringsKt.equals(text, other, ignoreCase = true). */
    public static boolean equalsIgnoreCase(String text, String other) {
        return StringsKt.equals(text, other, true);
    }

    /** StringsKt.startsWith(text, prefix), not ignoring case. */
    public static boolean startsWith(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }
}
