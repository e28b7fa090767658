// Stand-in for a made-up name of kotlin.collections.CollectionsKt.getLastIndex: hands the call on to
// kotlin-stdlib.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionIndicesKt {

    private CollectionIndicesKt() {
    }

    /** CollectionsKt.getLastIndex. */
    public static int lastIndex(List list) {
        return CollectionsKt.getLastIndex(list);
    }
}
