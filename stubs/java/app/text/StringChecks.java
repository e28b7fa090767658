// Stand-in for kotlin.text.StringsKt's isBlank under a made-up name: hands the call on to
// kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class StringChecks {

    private StringChecks() {
    }

    /** StringsKt.isBlank. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
