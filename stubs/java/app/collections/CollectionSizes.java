// Stand-in for a made-up name of kotlin.collections.CollectionsKt.collectionSizeOrDefault: hands the
// call on to kotlin-stdlib.
package app.collections;

import kotlin.collections.CollectionsKt;

public final class CollectionSizes {

    private CollectionSizes() {
    }

    /** CollectionsKt.collectionSizeOrDefault(iterable, 10), the default cut by R8. */
    public static int sizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
