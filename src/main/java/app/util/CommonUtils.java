/*
 * Static helpers shared across the app. They cover hash-combining steps of the form (fieldHash +
 * hash) * multiplier used by the value classes' hashCode methods, string concatenation shortcuts,
 * Kotlin null-check wrappers, a resource closer, text names for two sets of int codes, a
 * device-code normalizer and a Kotlin list builder. Many methods are aliases that forward to one
 * base method. Changing a base such as hashCombineWithString or hashCombineWithBoolean therefore
 * changes every alias and every hashCode built on it.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import com.google.android.gms.internal.play_billing.Q_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class CommonUtils {

    // 3, 4 and 6 are SUCCEEDED, FAILED and CANCELLED (see workStateName)
    public static final boolean isTerminalState(final int state) {
        final boolean b = state == 3 || state == 4 || state == 6;
        return b;

    }

    /**
     * The result is the sum of Q_2.p(value), first and second, with no multiply; int overflow
     * wraps silently. hashOfPlus adds a third term the same way.
     */
    public static int hashOf(int value, int first, int second) {
        return Q_2.p(value) + first + second;
    }

    public static int hashOfPlus(int value, int first, int second, int third) {
        return Q_2.p(value) + first + second + third;
    }

    /**
     * One step of the 31-style hash chain: it adds the string's hashCode to the running hash and
     * multiplies by other. For example, hash 10, other 31 and value "a" (hashCode 97) give (97 +
     * 10) * 31 = 3317. value must be non-null, or hashCode throws.
     */
    public static int hashCombineWithString(int hash, int other, String value) {

        return (value.hashCode() + hash) * other;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so hash 0, other 31 and true give
     * 1231 * 31 = 38161.
     */
    public static int hashCombineWithBoolean(int hash, int other, boolean value) {
        return (Boolean.hashCode(value) + hash) * other;
    }

    /**
     * The long comes first here, unlike the string and boolean variants. Long.hashCode folds the
     * two 32-bit halves with XOR, so 1L and 1L << 32 both hash to 1.
     */
    public static int hashCombineWithLong(long value, int hash, int other) {
        return (Long.hashCode(value) + hash) * other;
    }

    /**
     * The output order differs from the parameter order: separator, then prefix, then suffix, then
     * value. For example, (1, 2, "a", "b") gives "a1b2".
     */
    public static String concatWithTwoInts(int prefix, int value, String separator, String suffix) {

        final StringBuilder append = new StringBuilder(separator).append(prefix).append(suffix).append(value);
        return append.toString();

    }

    public static String concatWithInts(int prefix, int value, String separator, String suffix) {
        return concatWithTwoInts(prefix, value, separator, suffix);
    }

    /**
     * The int goes after the string: (5, "x") gives "x5".
     */
    public static String concatInt(int i, String str) {
        final StringBuilder append = new StringBuilder(str).append(i);
        return append.toString();
    }

    /**
     * The int goes between the two strings: (5, "a", "b") gives "a5b".
     */
    public static String concatWithInt(int i, String text, String str) {
        final StringBuilder append = new StringBuilder(text).append(i).append(str);
        return append.toString();

    }

    /**
     * The first argument comes first despite its name: ("a", "b") gives "ab".
     */
    public static String concat(String suffix, String text) {
        return suffix + text;
    }

    public static String concat(String a, String b, String c) {
        return concatThree(a, b, c);
    }

    /** Appends a and b to the builder and returns its text. */
    public static String concat(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static String concatAll(String text, String newPrefix, String str) {
        return text + newPrefix + str;
    }

    /**
     * This mutates the caller's builder, so the appended text stays in it after the call returns.
     */
    public static String appendBoth(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();

    }

    /**
     * Only locale is null-checked, reported under localeMessage. The lowercasing itself uses
     * targetLocale, and its result is then checked under resultMessage.
     */
    public static String lowercase(Locale locale, String localeMessage, String str, Locale targetLocale,
            String resultMessage) {
        Intrinsics.checkNotNullExpressionValue(locale, localeMessage);
        final String lowerCase = str.toLowerCase(targetLocale);

        Intrinsics.checkNotNullExpressionValue(lowerCase, resultMessage);
        return lowerCase;
    }

    /**
     * Returns a new, mutable HashMap with a single entry keyed by the Class.
     */
    public static HashMap mapOf(Class key, Object value) {
        final HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * source2 is copied first, so later changes to source2 do not show through the returned
     * read-only view.
     */
    public static Map unmodifiableMap(HashMap source2) {
        final HashMap destination2 = new HashMap(source2);
        return Collections.unmodifiableMap(destination2);
    }

    /**
     * Kotlin's checkNotNullParameter throws a NullPointerException naming str when given null. A
     * value of 0 therefore acts as a missing argument, and any other value returns normally.
     */
    public static void requireNonNull(int value, String str) {
        if (value == 0) {
            Intrinsics.checkNotNullParameter(null, str);
        }
    }

    // Closes, shuts down or releases the given resource depending on its type
    public static void closeResource(AutoCloseable closeable) throws Exception {
        if (closeable instanceof AutoCloseable) {
            closeable.close();
            return;
        }
        if (closeable instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) closeable;
            // The shared common ForkJoinPool is left running.
            if (service != ForkJoinPool.commonPool()) {
                boolean terminated = service.isTerminated();
                if (!terminated) {
                    service.shutdown();
                    boolean interrupted = false;
                    // Waits in one-day slices until the service terminates. The first interrupt
                    // escalates to shutdownNow; later interrupts are swallowed and the wait goes
                    // on.
                    while (!terminated) {
                        try {
                            terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException ex) {
                            if (!interrupted) {
                                service.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    // Catching InterruptedException cleared the thread's interrupt flag, so it is
                    // set again here for callers to see.
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
            return;
        }
        if (closeable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) closeable).release();
            return;
        }
        // A null argument matches no branch and ends up here, throwing IllegalArgumentException.
        if (!(closeable instanceof MediaDrm)) {
            throw new IllegalArgumentException();
        }
        ((MediaDrm) closeable).release();
    }

    /**
     * Throws ClassCastException for any non-null argument and returns normally only for null.
     */
    public static void checkNull(Object p0) {
        if (p0 != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Integer.hashCode returns the value itself, so this is (value + hash) * other; for example,
     * (2, 3, 31) gives 155.
     */
    public static int hashCombineWithInt(int value, int hash, int other) {
        return (Integer.hashCode(value) + hash) * other;
    }

    public static String concatTwo(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * Codes outside 1 to 6, including 0, return the text "null", not a null reference.
     */
    public static String networkTypeName(int type) {
        switch (type) {
            case 1: return "NOT_REQUIRED";
            case 2: return "CONNECTED";
            case 3: return "UNMETERED";
            case 4: return "NOT_ROAMING";
            case 5: return "METERED";
            case 6: return "TEMPORARILY_UNMETERED";
            default: return "null";
        }
    }

    /**
     * Codes outside 1 to 6 likewise return the text "null".
     */
    public static String workStateName(int state) {
        switch (state) {
            case 1: return "ENQUEUED";
            case 2: return "RUNNING";
            case 3: return "SUCCEEDED";
            case 4: return "FAILED";
            case 5: return "BLOCKED";
            case 6: return "CANCELLED";
            default: return "null";
        }
    }

    // The same helpers under the names the device-link classes call them by.
    public static int hashWithString(int hash, int other, String value) {
        return hashCombineWithString(hash, other, value);
    }

    public static int combineHash(int hash, int other, String value) {
        return hashCombineWithString(hash, other, value);
    }

    public static int addHash(int hash, int other, String value) {
        return hashCombineWithString(hash, other, value);
    }

    public static int combineHash(int hash, int other, boolean value) {
        return hashCombineWithBoolean(hash, other, value);
    }

    public static int hashWithBoolean(int hash, int other, boolean value) {
        return hashCombineWithBoolean(hash, other, value);
    }

    public static int combineHashFlag(int hash, int other, boolean value) {
        return hashCombineWithBoolean(hash, other, value);
    }

    public static String appendTwo(StringBuilder builder, String a, String b) {
        return appendBoth(builder, a, b);
    }

    public static String appendAndClose(StringBuilder builder, String a, String b) {
        return appendBoth(builder, a, b);
    }

    public static String concat3(String a, String b, String c) {
        return concatThree(a, b, c);
    }

    public static String appendAndToString(StringBuilder builder, String a, String b) {
        return appendBoth(builder, a, b);
    }

    public static String concat3WithInt(int i, String text, String str) {
        return concatWithInt(i, text, str);
    }

    // The same helpers under the names the VPN-side value classes call them by.
    public static int hashWithInt(int value, int hash, int other) {
        return hashCombineWithInt(value, hash, other);
    }

    public static int hashStep(int value, int hash, int other) {
        return hashCombineWithInt(value, hash, other);
    }

    public static int hashWithLong(long value, int hash, int other) {
        return hashCombineWithLong(value, hash, other);
    }

    public static int hashLong(long value, int hash, int other) {
        return hashCombineWithLong(value, hash, other);
    }

    public static int hashWithBooleanField(int hash, int other, boolean value) {
        return hashCombineWithBoolean(hash, other, value);
    }

    public static String toLowerCaseChecked(Locale locale, String localeMessage, String str, Locale targetLocale,
            String resultMessage) {
        return lowercase(locale, localeMessage, str, targetLocale, resultMessage);
    }

    // The same helpers under the names the update classes call them by.
    public static int hashString(int hash, int other, String value) {
        return hashCombineWithString(hash, other, value);
    }

    public static int hashBoolean(int hash, int other, boolean value) {
        return hashCombineWithBoolean(hash, other, value);
    }

    /**
     * Delegates to Kotlin's listOf, which returns a read-only list holding only this element.
     */
    public static <T> java.util.List<T> listOf(T element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    /**
     * A typed device code as the server shows it: whitespace and dashes dropped, letters
     * upper-cased, I and L read as 1 and O as 0. Null unless exactly ten letters and digits remain.
     */
    public static String normalizeCode(String raw) {
        // raw must be non-null, since raw.length() is called on it.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            // Skips whitespace, the ASCII hyphen, the Unicode dashes U+2010 to U+2015 and the
            // minus sign U+2212. Codes pasted with typographic dashes therefore still match.
            if (Character.isWhitespace(ch) || ch == '-' || (ch >= 8208 && ch < 8214) || ch == 8722) {
                continue;
            }
            ch = Character.toUpperCase(ch);
            ch = ch == 'I' || ch == 'L' ? '1' : ch == 'O' ? '0' : ch;
            // Any other character, such as punctuation or an accented letter, rejects the whole
            // code at once instead of being dropped.
            if (!(ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9')) {
                return null;
            }
            sb.append(ch);
        }
        return sb.length() == 10 ? sb.toString() : null;
    }

    /** A new list to build (Kotlin's buildList): lines are added, then readOnlyCopy seals it. */
    public static kotlin.collections.builders.ListBuilder<String> keyboardHint() {
        return new kotlin.collections.builders.ListBuilder<>();
    }

    /** The built list, read-only from now on (the same ListBuilder). */
    public static kotlin.collections.builders.ListBuilder<String> readOnlyCopy(kotlin.collections.builders.ListBuilder<String> list) {
        return (kotlin.collections.builders.ListBuilder<String>) list.build();
    }
}
