// Stand-in for a made-up name of kotlin.collections.ArraysKt.toSet: hands the call on to kotlin-stdlib.
package app.collect;

import java.util.Set;

import kotlin.collections.ArraysKt;

public final class ArrayConversions {

    private ArrayConversions() {
    }

    /** ArraysKt.toSet. */
    public static <T> Set<T> toSet(T[] elements) {
        return ArraysKt.toSet(elements);
    }
}
