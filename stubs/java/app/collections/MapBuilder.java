// Stand-in for a made-up name of kotlin.collections.MapsKt.mapCapacity: hands the call on to kotlin-stdlib.
package app.collections;

import kotlin.collections.MapsKt;

public final class MapBuilder {

    private MapBuilder() {
    }

    /** MapsKt.mapCapacity. */
    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
