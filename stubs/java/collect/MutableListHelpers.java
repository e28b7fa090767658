// Stand-in for a made-up name of kotlin.collections.CollectionsKt.removeLast: hands the call on to
// kotlin-stdlib.
package collect;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MutableListHelpers {

    private MutableListHelpers() {
    }

    /** CollectionsKt.removeLast. */
    public static <T> T removeLast(List<T> list) {
        return CollectionsKt.removeLast(list);
    }
}
