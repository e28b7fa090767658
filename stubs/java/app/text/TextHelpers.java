// Stand-in for kotlin.text.StringsKt under a made-up name: hands each call on to kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class TextHelpers {

    private TextHelpers() {
    }

    /** StringsKt.isBlank. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** StringsKt.removePrefix. */
    public static String removePrefix(String text, CharSequence prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    /** StringsKt.trim. */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
