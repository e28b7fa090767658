// Stand-in for R8's name of kotlin.collections.MapsKt: hands each call on to kotlin-stdlib, with the
// argument order of the calls.
package u2;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class v_2 {

    private v_2() {
    }

    /** MapsKt.mapOf(vararg). */
    public static <K, V> Map<K, V> a0(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }

    /** MapsKt.linkedMapOf(vararg). */
    public static <K, V> LinkedHashMap<K, V> Y(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.linkedMapOf(pairs);
    }

    /** MapsKt.getValue(map, key), written (key, map). */
    public static <K, V> V X(K key, Map<K, ? extends V> map) {
        return MapsKt.getValue(map, key);
    }

    /** MapsKt.toMap(pairs). */
    public static <K, V> Map<K, V> b0(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
        return MapsKt.toMap(pairs);
    }
}
