// Stand-in for a made-up name of kotlin.collections.CollectionsKt functions: hands each call on to
// kotlin-stdlib, with the cut defaults of the calls.
package app.collections;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ListUtils {

    private ListUtils() {
    }

    /** CollectionsKt.joinToString$default (R8's call shape): the mask marks the defaulted arguments. */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, -1,
                "...", (mask & 32) != 0 ? null : transform);
    }

    /** CollectionsKt.sortedWith. */
    public static <T> List<T> sortedWith(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    /** CollectionsKt.first(list). */
    public static <T> T first(List<? extends T> list) {
        return CollectionsKt.first(list);
    }
}
