// Stand-in for kotlin.text.StringsKt's startsWith under a made-up name: hands the call on to
// kotlin-stdlib, with the default the call leaves out.
package text;

import kotlin.text.StringsKt;

public final class StringPrefixes {

    private StringPrefixes() {
    }

    /** StringsKt.startsWith(text, prefix), not ignoring case. */
    public static boolean startsWith(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }
}
