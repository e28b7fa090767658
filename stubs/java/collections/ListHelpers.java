// Stand-in for a made-up name of kotlin.collections.CollectionsKt.minWithOrNull: hands the call on to
// kotlin-stdlib.
package collections;

import java.util.Comparator;

import kotlin.collections.CollectionsKt;

public final class ListHelpers {

    private ListHelpers() {
    }

    /** CollectionsKt.minWithOrNull. */
    public static <T> T minWith(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return CollectionsKt.minWithOrNull(iterable, comparator);
    }
}
