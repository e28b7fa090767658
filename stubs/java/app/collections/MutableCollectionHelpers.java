// Stand-in for a made-up name of kotlin.collections.CollectionsKt.removeAll(predicate): hands the call
// on to kotlin-stdlib.
package app.collections;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class MutableCollectionHelpers {

    private MutableCollectionHelpers() {
    }

    /** CollectionsKt.removeAll(iterable, predicate). */
    public static <T> boolean removeAll(Iterable<? extends T> iterable, Function1<? super T, Boolean> predicate) {
        return CollectionsKt.removeAll(iterable, predicate);
    }
}
