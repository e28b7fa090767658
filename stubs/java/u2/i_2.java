// Stand-in for R8's name of kotlin.collections.CollectionsKt (its ___CollectionsKt part): hands each
// call on to kotlin-stdlib, with the argument order and the cut defaults of the calls.
package u2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class i_2 {

    private i_2() {
    }

    /** CollectionsKt.joinToString$default (R8's call shape): the mask marks the defaulted arguments. */
    public static String p0(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
                            Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, -1,
                "...", (mask & 32) != 0 ? null : transform);
    }

    /** CollectionsKt.toList. */
    public static <T> List<T> E0(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    /** CollectionsKt.toSet. */
    public static <T> Set<T> I0(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }

    /** CollectionsKt.sorted. */
    public static <T extends Comparable<? super T>> List<T> y0(Iterable<? extends T> iterable) {
        return CollectionsKt.sorted(iterable);
    }

    /** CollectionsKt.toMutableSet. */
    public static <T> Set<T> H0(Iterable<? extends T> iterable) {
        return CollectionsKt.toMutableSet(iterable);
    }

    /** CollectionsKt.asSequence. */
    public static <T> Sequence<T> g0(Iterable<? extends T> iterable) {
        return CollectionsKt.asSequence(iterable);
    }

    /** CollectionsKt.plus(collection, elements). */
    public static <T> List<T> u0(Collection<? extends T> collection, Iterable<? extends T> elements) {
        return CollectionsKt.plus(collection, elements);
    }

    /** CollectionsKt.sortedWith. */
    public static <T> List<T> z0(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    /** CollectionsKt.contains. */
    public static <T> boolean h0(Iterable<? extends T> iterable, T element) {
        return CollectionsKt.contains(iterable, element);
    }

    /** CollectionsKt.take(iterable, n), written (n, iterable). */
    public static <T> List<T> A0(int n, Iterable<? extends T> iterable) {
        return CollectionsKt.take(iterable, n);
    }

    /** CollectionsKt.first(list). */
    public static <T> T l0(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    /** CollectionsKt.last(list). */
    public static <T> T q0(List<? extends T> list) {
        return CollectionsKt.last(list);
    }

    /** CollectionsKt.maxOrNull. */
    public static <T extends Comparable<? super T>> T r0(Iterable<? extends T> iterable) {
        return CollectionsKt.maxOrNull(iterable);
    }

    /** CollectionsKt.singleOrNull(list). */
    public static <T> T x0(List<? extends T> list) {
        return CollectionsKt.singleOrNull(list);
    }

    /** CollectionsKt.getOrNull(list, index), written (index, list). */
    public static <T> T n0(int index, List<? extends T> list) {
        return CollectionsKt.getOrNull(list, index);
    }

    /** CollectionsKt.first(iterable). */
    public static <T> T j0(Iterable<? extends T> iterable) {
        return CollectionsKt.first(iterable);
    }

    /** CollectionsKt.single(list). */
    public static <T> T v0(List<? extends T> list) {
        return CollectionsKt.single(list);
    }

    /** CollectionsKt.toMutableList(collection), which copies into an ArrayList. */
    public static <T> ArrayList<T> F0(Collection<? extends T> collection) {
        return (ArrayList<T>) CollectionsKt.toMutableList(collection);
    }

    /** CollectionsKt.firstOrNull(iterable). */
    public static <T> T m0(Iterable<? extends T> iterable) {
        return CollectionsKt.firstOrNull(iterable);
    }

    /** CollectionsKt.lastOrNull(list). */
    public static <T> T k0(List<? extends T> list) {
        return CollectionsKt.lastOrNull(list);
    }
}
