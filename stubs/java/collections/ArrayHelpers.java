// Stand-in for a made-up name of kotlin.collections.ArraysKt functions: hands each call on to kotlin-stdlib.
package collections;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;

public final class ArrayHelpers {

    private ArrayHelpers() {
    }

    /** ArraysKt.asList (listOf(vararg)). */
    public static <T> List<T> asList(T[] elements) {
        return ArraysKt.asList(elements);
    }

    /** ArraysKt.toSet (setOf(vararg)). */
    public static <T> Set<T> toSet(T[] elements) {
        return ArraysKt.toSet(elements);
    }
}
