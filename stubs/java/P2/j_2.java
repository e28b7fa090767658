// Stand-in for R8's name of kotlin.text.StringsKt (its __StringsKt part): hands the call on to
// kotlin-stdlib, with the default R8 cut.
package P2;

import kotlin.text.StringsKt;

public final class j_2 {

    private j_2() {
    }

    /** StringsKt.substringBefore(text, delimiter), the whole text when it is missing. */
    public static String g0(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }
}
