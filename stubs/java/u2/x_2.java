// Stand-in for R8's name of kotlin.collections.SetsKt: hands each call on to kotlin-stdlib, with the
// argument order of the calls.
package u2;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.SetsKt;

public final class x_2 {

    private x_2() {
    }

    /** SetsKt.plus(set, elements), which builds a LinkedHashSet. */
    public static <T> LinkedHashSet<T> B(Set<? extends T> set, Iterable<? extends T> elements) {
        return (LinkedHashSet<T>) SetsKt.plus(set, elements);
    }

    /** SetsKt.plus(set, element), which builds a LinkedHashSet; written (element, set). */
    public static <T> LinkedHashSet<T> A(T element, Set<? extends T> set) {
        return (LinkedHashSet<T>) SetsKt.plus(set, element);
    }
}
