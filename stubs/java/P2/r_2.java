// Stand-in for R8's name of kotlin.text.StringsKt (its __StringsJVMKt part): hands each call on to
// kotlin-stdlib, with the argument order of the calls and the defaults R8 cut.
package P2;

import kotlin.text.StringsKt;

public final class r_2 {

    private r_2() {
    }

    /** StringsKt.endsWith(text, suffix), not ignoring case. */
    public static boolean E(String text, String suffix) {
        return StringsKt.endsWith(text, suffix, false);
    }

    /** StringsKt.equals(text, other, ignoreCase = true). */
    public static boolean F(String text, String other) {
        return StringsKt.equals(text, other, true);
    }

    /** StringsKt.regionMatches(text, thisOffset, other, otherOffset, length, ignoreCase); written with the offsets and length first. */
    public static boolean G(int thisOffset, int otherOffset, int length, String text, String other, boolean ignoreCase) {
        return StringsKt.regionMatches(text, thisOffset, other, otherOffset, length, ignoreCase);
    }

    /** StringsKt.repeat("=", n), R8 having folded in the constant text (Base64 padding). */
    public static String H(int n) {
        return StringsKt.repeat("=", n);
    }

    /** StringsKt.replace(text, oldValue, newValue), not ignoring case. */
    public static String J(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    /** StringsKt.startsWith(text, prefix), not ignoring case. */
    public static boolean L(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }
}
