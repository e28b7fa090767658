// Stand-in for R8's name of kotlin.collections.CollectionsKt (its __MutableCollectionsKt part): hands
// each call on to kotlin-stdlib, with the argument order of the calls.
package u2;

import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class o_2 {

    private o_2() {
    }

    /** CollectionsKt.addAll(destination, elements), written (elements, destination). */
    public static <T> boolean d0(Iterable<? extends T> elements, Collection<? super T> destination) {
        return CollectionsKt.addAll(destination, elements);
    }

    /** CollectionsKt.removeAll(iterable, predicate). */
    public static <T> boolean e0(Iterable<? extends T> iterable, Function1<? super T, Boolean> predicate) {
        return CollectionsKt.removeAll(iterable, predicate);
    }
}
