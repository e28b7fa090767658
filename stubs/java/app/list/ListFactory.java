// Stand-in for a made-up name of kotlin.collections.CollectionsKt.listOf(element): hands the call on to
// kotlin-stdlib.
package app.list;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {

    private ListFactory() {
    }

    /** CollectionsKt.listOf(element). */
    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }
}
