// Stand-in for R8's name of kotlin.collections.EmptyMap (not public): its field e is MapsKt.emptyMap(),
// which is EmptyMap.INSTANCE.
package u2;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class r_2 {

    private r_2() {
    }

    public static final Map e = MapsKt.emptyMap();
}
