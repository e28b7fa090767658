// Stand-in for kotlin.text.StringsKt's substringBefore under a made-up name: hands the call on to
// kotlin-stdlib, with the default the call leaves out. Kept: the real default form
// (substringBefore$default) can't be called from Java, and the call's argument is a read that must
// happen once.
package text;

import kotlin.text.StringsKt;

public final class StringUtils {

    private StringUtils() {
    }

    /** StringsKt.substringBefore(text, delimiter), the whole text when it is missing. */
    public static String substringBefore(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }
}
