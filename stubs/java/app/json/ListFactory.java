// Stand-in for a made-up name of kotlin.collections.CollectionsKt: hands each call on to kotlin-stdlib.
package app.json;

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
