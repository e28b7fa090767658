// Stand-in for a made-up name of kotlin.collections vararg builders: hands each call on to kotlin-stdlib.
package collections;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class Collections2 {

    private Collections2() {
    }

    /** SetsKt.setOf(vararg). */
    public static <T> Set<T> setOf(T... elements) {
        return SetsKt.setOf(elements);
    }

    /** CollectionsKt.listOfNotNull(vararg). */
    public static <T> List<T> listOfNotNull(T... elements) {
        return CollectionsKt.listOfNotNull(elements);
    }

    /** CollectionsKt.listOf(vararg). */
    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
