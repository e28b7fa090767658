// Stand-in for a made-up name of kotlin.collections vararg builders (setOf, listOf): hands each call on
// to kotlin-stdlib.
package collect;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class ArrayCollections {

    private ArrayCollections() {
    }

    /** SetsKt.setOf(vararg). */
    public static <T> Set<T> setOf(T[] elements) {
        return SetsKt.setOf(elements);
    }

    /** CollectionsKt.listOf(vararg). */
    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
