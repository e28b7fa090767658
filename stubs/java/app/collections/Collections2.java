// Stand-in for a made-up name of kotlin.collections builders (setOf, listOf) and ArraysKt.copyOfRange:
// hands each call on to kotlin-stdlib.
package app.collections;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class Collections2 {

    private Collections2() {
    }

    /** SetsKt.setOf(vararg). */
    public static <T> Set<T> setOf(T[] elements) {
        return SetsKt.setOf(elements);
    }

    /** ArraysKt.copyOfRange. */
    public static byte[] copyOfRange(byte[] bytes, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(bytes, fromIndex, toIndex);
    }

    /** CollectionsKt.listOf(vararg). */
    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
