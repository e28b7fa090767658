// Stand-in for R8's name of kotlin.text.StringsKt (its __StringsKt and ___StringsKt parts): hands
// each call on to kotlin-stdlib, with the argument order of the calls and the defaults R8 cut.
package P2;

import java.util.List;

import kotlin.text.StringsKt;

public final class j_2 {

    private j_2() {
    }

    /** StringsKt.contains(text, c), not ignoring case. */
    public static boolean N(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    /** StringsKt.contains(text, other), not ignoring case. */
    public static boolean O(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    /** StringsKt.drop(text, n); written (n, text). */
    public static String Q(int n, String text) {
        return StringsKt.drop(text, n);
    }

    /** StringsKt.getLastIndex. */
    public static int R(CharSequence text) {
        return StringsKt.getLastIndex(text);
    }

    /** StringsKt.indexOf(text, other, startIndex) with its default mask: bit 2 leaves startIndex at 0. */
    public static int T(CharSequence text, String other, int startIndex, int mask) {
        return StringsKt.indexOf(text, other, (mask & 2) != 0 ? 0 : startIndex, false);
    }

    /** StringsKt.isBlank. */
    public static boolean U(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** StringsKt.regionMatchesImpl, the CharSequence form of regionMatches. */
    public static boolean W(CharSequence text, int thisOffset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        return StringsKt.regionMatches(text, thisOffset, other, otherOffset, length, ignoreCase);
    }

    /** StringsKt.removePrefix. */
    public static String X(String text, CharSequence prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    /**
     * StringsKt.split(text, delimiters) with its default mask; the ignoreCase and limit arguments
     * R8 cut were false and 0 at every call.
     */
    public static List<String> a0(CharSequence text, char[] delimiters, int mask) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    /** StringsKt.startsWith(text, '/'), R8 having folded in the constant char. */
    public static boolean c0(CharSequence text) {
        return StringsKt.startsWith(text, '/', false);
    }

    /** StringsKt.substringBefore(text, delimiter), the whole text when it is missing. */
    public static String g0(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }

    /** StringsKt.take(text, n); written (n, text). */
    public static String h0(int n, String text) {
        return StringsKt.take(text, n);
    }

    /** StringsKt.trim. */
    public static CharSequence i0(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** StringsKt.trimEnd. */
    public static CharSequence j0(CharSequence text) {
        return StringsKt.trimEnd(text);
    }

    /** StringsKt.trimEnd(text, c). */
    public static String k0(String text, char c) {
        return StringsKt.trimEnd(text, c);
    }
}
