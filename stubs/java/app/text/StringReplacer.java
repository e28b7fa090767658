// Stand-in for kotlin.text.StringsKt's replace under a made-up name: hands the call on to
// kotlin-stdlib, with the default the call leaves out.
package app.text;

import kotlin.text.StringsKt;

public final class StringReplacer {

    private StringReplacer() {
    }

    /** StringsKt.replace(text, oldValue, newValue), not ignoring case. */
    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
