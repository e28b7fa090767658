// Stand-in for a made-up name of kotlin.collections.CollectionsKt.listOf(element): hands the call on to
// kotlin-stdlib.
package app.collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {

    private ListFactory() {
    }

    /** CollectionsKt.listOf(element). */
    public static List<Integer> listOfInt(int element) {
        return CollectionsKt.listOf(element);
    }
}
