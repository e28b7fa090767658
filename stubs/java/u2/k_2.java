// Stand-in for R8's name of kotlin.collections.CollectionsKt (its __IterablesKt part): hands each call
// on to kotlin-stdlib.
package u2;

import kotlin.collections.CollectionsKt;

public final class k_2 {

    private k_2() {
    }

    /** CollectionsKt.collectionSizeOrDefault(iterable, 10), the default cut by R8. */
    public static int c0(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
