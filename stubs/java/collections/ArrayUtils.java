// Stand-in for a made-up name of kotlin.collections.ArraysKt and CollectionsKt functions: hands each
// call on to kotlin-stdlib.
package collections;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** ArraysKt.toSet (setOf(vararg)). */
    public static <T> Set<T> toSet(T[] elements) {
        return ArraysKt.toSet(elements);
    }

    /** ArraysKt.asList (listOf(vararg)). */
    public static <T> List<T> asList(T[] elements) {
        return ArraysKt.asList(elements);
    }

    /** CollectionsKt.toList. */
    public static <T> List<T> copyList(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    /** CollectionsKt.collectionSizeOrDefault(iterable, 10), the default cut by R8. */
    public static int collectionSizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
