// Stand-in for kotlin.collections.MapsKt.mapOf under a made-up name: hands the call on to
// kotlin-stdlib.
package util;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapBuilder {

    private MapBuilder() {
    }

    /** MapsKt.mapOf(vararg). */
    public static <K, V> Map<K, V> build(Pair<? extends K, ? extends V>[] pairs) {
        return MapsKt.mapOf(pairs);
    }
}
