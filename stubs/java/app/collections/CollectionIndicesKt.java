// Stand-in for a made-up name of kotlin.collections.CollectionsKt.throwIndexOverflow: hands the call on
// to kotlin-stdlib.
package app.collections;

import kotlin.collections.CollectionsKt;

public final class CollectionIndicesKt {

    private CollectionIndicesKt() {
    }

    /** CollectionsKt.throwIndexOverflow. */
    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }
}
