// Stand-in for R8's name of kotlin.collections.CollectionsKt (its __CollectionsKt part): hands each
// call on to kotlin-stdlib.
package u2;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class j_2 {

    private j_2() {
    }

    /** CollectionsKt.throwIndexOverflow. */
    public static void b0() {
        CollectionsKt.throwIndexOverflow();
    }

    /** CollectionsKt.throwCountOverflow. */
    public static void a0() {
        CollectionsKt.throwCountOverflow();
    }

    /** CollectionsKt.getLastIndex. */
    public static int W(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    /** CollectionsKt.listOf(vararg). */
    public static <T> List<T> X(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
