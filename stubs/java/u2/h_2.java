// Stand-in for R8's name of kotlin.collections.ArraysKt (with the vararg listOf/setOf helpers it
// inlined): hands each call on to kotlin-stdlib.
package u2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class h_2 {

    private h_2() {
    }

    /** setOf(vararg) = ArraysKt.toSet. */
    public static <T> Set<T> b0(T[] elements) {
        return ArraysKt.toSet(elements);
    }

    /** listOf(vararg) = ArraysKt.asList. */
    public static <T> List<T> N(T[] elements) {
        return ArraysKt.asList(elements);
    }

    /** listOfNotNull(vararg) = ArraysKt.filterNotNullTo a new ArrayList. */
    public static <T> ArrayList<T> V(T[] elements) {
        return ArraysKt.filterNotNullTo(elements, new ArrayList<T>());
    }

    /** ArraysKt.first. */
    public static <T> T W(T[] elements) {
        return ArraysKt.first(elements);
    }

    /** ArraysKt.joinToString$default (R8's call shape: no prefix, postfix or limit): the mask marks the defaulted arguments. */
    public static String X(byte[] bytes, CharSequence separator, Function1 transform, int mask) {
        return ArraysKt.joinToString(bytes, separator, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
    }

    /** ArraysKt.copyOfRange. */
    public static byte[] S(byte[] bytes, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(bytes, fromIndex, toIndex);
    }

    /** ArraysKt.asList. */
    public static List<Byte> Y(byte[] bytes) {
        return ArraysKt.asList(bytes);
    }
}
