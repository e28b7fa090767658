// Stand-in for R8's synthetic outline class: the string-joining and hashCode-folding helpers R8
// cut out of the app's code. No library has them; each is written by its call shape.
package F2;

import java.util.Locale;

import androidx.work.WorkInfo;
import kotlin.jvm.internal.Intrinsics;

public final class a_2 {

    private a_2() {
    }

    /** True when the work state is final (WorkInfo.State.isFinished). */
    public static boolean a(WorkInfo.State state) {
        return state.isFinished();
    }

    /** One step of a hashCode fold: (hash + text.hashCode()) * multiplier. */
    public static int d(int hash, int multiplier, String text) {
        return (hash + text.hashCode()) * multiplier;
    }

    /** One step of a hashCode fold: (hash + Boolean.hashCode(flag)) * multiplier. */
    public static int e(int hash, int multiplier, boolean flag) {
        return (hash + Boolean.hashCode(flag)) * multiplier;
    }

    /** prefix + n + suffix. */
    public static String i(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** first + second. */
    public static String j(String first, String second) {
        return first + second;
    }

    /** first + second + third. */
    public static String k(String first, String second, String third) {
        return first + second + third;
    }

    /** Appends the last field and the closing text to a toString builder and returns its text. */
    public static String l(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    /** text.toLowerCase(locale), with the null checks Kotlin writes around it. */
    public static String m(Locale checkedLocale, String localeName, String text, Locale locale, String resultName) {
        Intrinsics.checkNotNullExpressionValue(checkedLocale, localeName);
        String lowerCase = text.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, resultName);
        return lowerCase;
    }

    /** One step of a hashCode fold: (hash + value) * multiplier, for an int field; written (value, hash, multiplier). */
    public static int s(int value, int hash, int multiplier) {
        return (hash + value) * multiplier;
    }

    /** first + second + third. */
    public static String u(String first, String second, String third) {
        return first + second + third;
    }
}
