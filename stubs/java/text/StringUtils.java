// Stand-in for kotlin.text.StringsKt under a made-up name: hands each call on to kotlin-stdlib,
// with the argument order of the calls and the defaults they leave out.
package text;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringUtils {

    private StringUtils() {
    }

    /** StringsKt.contains(text, other), not ignoring case. */
    public static boolean contains(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    /** StringsKt.contains(text, c), not ignoring case. */
    public static boolean contains(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    /** StringsKt.isBlank. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** StringsKt.removePrefix. */
    public static String removePrefix(String text, CharSequence prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    /**
     * StringsKt.split(text, delimiters) with its default mask; the ignoreCase and limit arguments
     * left out are false and 0.
     */
    public static List<String> split(CharSequence text, char[] delimiters, int mask) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    /** StringsKt.substringAfter(text, delimiter), the whole text when it is missing. */
    public static String substringAfter(String text, String delimiter) {
        return StringsKt.substringAfter(text, delimiter, text);
    }

    /** StringsKt.substringBefore(text, delimiter), the whole text when it is missing. */
    public static String substringBefore(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }

    /**
     * StringsKt.chunked(text, size); written (size, text). The written name says takeLast, but
     * its one call hands the result to joinToString as a list of groups (the mapper names its
     * parameter "group"), which is what chunked returns.
     */
    public static List<String> takeLast(int size, String text) {
        return StringsKt.chunked(text, size);
    }

    /** StringsKt.trim. */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** StringsKt.trimEnd(text, c). */
    public static String trimEnd(String text, char c) {
        return StringsKt.trimEnd(text, c);
    }
}
