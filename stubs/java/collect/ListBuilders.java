// Stand-in for a made-up name of kotlin.collections.CollectionsKt functions: hands each call on to
// kotlin-stdlib.
package collect;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class ListBuilders {

    private ListBuilders() {
    }

    /** CollectionsKt.arrayListOf(vararg). */
    public static <T> ArrayList<T> arrayListOf(T[] elements) {
        return CollectionsKt.arrayListOf(elements);
    }

    /** CollectionsKt.throwIndexOverflow. */
    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }
}
