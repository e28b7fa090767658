// Stand-in for a made-up name of kotlin.collections.CollectionsKt.contains: hands the call on to kotlin-stdlib.
package app.collections;

import kotlin.collections.CollectionsKt;

public final class IterableExtensions {

    private IterableExtensions() {
    }

    /** CollectionsKt.contains. */
    public static <T> boolean contains(Iterable<? extends T> iterable, T element) {
        return CollectionsKt.contains(iterable, element);
    }
}
