// Stand-in for a made-up name of kotlin.collections.SetsKt.setOf: hands the call on to kotlin-stdlib.
package app.collections;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class ArraySets {

    private ArraySets() {
    }

    /** SetsKt.setOf(vararg). */
    public static <T> Set<T> setOf(T[] elements) {
        return SetsKt.setOf(elements);
    }
}
