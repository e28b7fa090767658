// Stand-in for a made-up name of kotlin.collections builders (listOf, setOf) and
// ArraysKt.joinToString: hands each call on to kotlin-stdlib, with the cut defaults of the calls.
package collect;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

public final class ArrayHelpers {

    private ArrayHelpers() {
    }

    /** CollectionsKt.listOf(vararg). */
    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }

    /** SetsKt.setOf(vararg). */
    public static <T> Set<T> setOf(T[] elements) {
        return SetsKt.setOf(elements);
    }

    /** ArraysKt.joinToString$default (R8's call shape: no prefix, postfix or limit): the mask marks the defaulted arguments. */
    public static String joinToString(byte[] bytes, CharSequence separator, Function1 transform, int mask) {
        return ArraysKt.joinToString(bytes, separator, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
    }
}
