// Stand-in for a made-up name of kotlin.collections.MapsKt.mapOf: hands the call on to kotlin-stdlib.
package collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapBuilder {

    private MapBuilder() {
    }

    /** MapsKt.mapOf(vararg). */
    public static <K, V> Map<K, V> of(Pair<? extends K, ? extends V>[] pairs) {
        return MapsKt.mapOf(pairs);
    }
}
