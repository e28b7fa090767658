// Stand-in for a class that R8 merged kotlin-stdlib statics into: hands each call on to kotlin-stdlib.
package v0;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class f_2 {

    private f_2() {
    }

    /** kotlin.collections.SetsKt.setOf(element). */
    public static <T> Set<T> p(T element) {
        return SetsKt.setOf(element);
    }
}
