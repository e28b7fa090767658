// Stand-in for a made-up name of kotlin.collections.CollectionsKt functions: hands each call on to
// kotlin-stdlib, with the argument order and the cut defaults of the calls.
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

    /** CollectionsKt.take(iterable, n), written (n, iterable). */
    public static <T> List<T> limit(int n, Iterable<? extends T> iterable) {
        return CollectionsKt.take(iterable, n);
    }

    /** CollectionsKt.plus(collection, elements), which builds an ArrayList. */
    public static <T> ArrayList<T> plus(Collection<? extends T> collection, Iterable<? extends T> elements) {
        return (ArrayList<T>) CollectionsKt.plus(collection, elements);
    }

    /** CollectionsKt.toList. */
    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    /** CollectionsKt.toMutableSet. */
    public static <T> Set<T> toMutableSet(Iterable<? extends T> iterable) {
        return CollectionsKt.toMutableSet(iterable);
    }

    /** CollectionsKt.toMutableList(collection), which copies into an ArrayList. */
    public static <T> ArrayList<T> toMutableList(Collection<? extends T> collection) {
        return (ArrayList<T>) CollectionsKt.toMutableList(collection);
    }

    /** CollectionsKt.toCollection(iterable, LinkedHashSet()). */
    public static <T> LinkedHashSet<T> toLinkedSet(Iterable<? extends T> iterable) {
        return CollectionsKt.toCollection(iterable, new LinkedHashSet<T>());
    }

    /** CollectionsKt.toSet. */
    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }
}
