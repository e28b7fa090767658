// Stand-in for a made-up name of kotlin.collections.EmptyMap (not public): its field INSTANCE is
// MapsKt.emptyMap(), which is EmptyMap.INSTANCE.
package app.collections;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class EmptyMapHolder {

    private EmptyMapHolder() {
    }

    public static final Map INSTANCE = MapsKt.emptyMap();
}
