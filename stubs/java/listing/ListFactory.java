// Stand-in for a made-up name of kotlin.collections.CollectionsKt list builders: hands each call on to
// kotlin-stdlib.
package listing;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {

    private ListFactory() {
    }

    /** CollectionsKt.createListBuilder. */
    public static <E> List<E> newBuilder() {
        return CollectionsKt.createListBuilder();
    }

    /** CollectionsKt.build(builder). */
    public static <E> List<E> build(List<E> builder) {
        return CollectionsKt.build(builder);
    }

    /** CollectionsKt.listOf(element). */
    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }
}
