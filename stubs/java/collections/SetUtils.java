// Stand-in for a made-up name of kotlin.collections.SetsKt.plus: hands the call on to kotlin-stdlib.
package collections;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.SetsKt;

public final class SetUtils {

    private SetUtils() {
    }

    /** SetsKt.plus(set, elements), which builds a LinkedHashSet. */
    public static <T> LinkedHashSet<T> union(Set<? extends T> set, Iterable<? extends T> elements) {
        return (LinkedHashSet<T>) SetsKt.plus(set, elements);
    }
}
