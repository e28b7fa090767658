// Stand-in for a made-up name of kotlin.collections.CollectionsKt.addAll: hands the call on to
// kotlin-stdlib, with the argument order of the call.
package collections;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class IterableHelpers {

    private IterableHelpers() {
    }

    /** CollectionsKt.addAll(destination, elements), written (elements, destination). */
    public static <T> boolean addAllTo(Iterable<? extends T> elements, Collection<? super T> destination) {
        return CollectionsKt.addAll(destination, elements);
    }
}
