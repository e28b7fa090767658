// Stand-in for a made-up name of kotlin.collections.ArraysKt: hands each call on to kotlin-stdlib.
package app.util;

import java.util.Set;

import kotlin.collections.ArraysKt;

public final class Collections2 {

    private Collections2() {
    }

    /** ArraysKt.toSet. */
    public static <T> Set<T> toSet(T[] elements) {
        return ArraysKt.toSet(elements);
    }
}
