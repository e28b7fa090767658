/*
 * Immutable value pairing a list of ids with an x,y position, with field-by-field equality,
 * hashing and text form.
 */
package app.welralio.ui;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MapCluster {
    public final List ids;
    public final double x;
    public final double y;

    public MapCluster(List ids, double x, double y) {
        this.ids = ids;
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof MapCluster)) {
                return false;
            }
            MapCluster mapCluster = (MapCluster) obj;
            // List equality is ordered, so the same ids in another order make a different cluster.
            return Intrinsics.areEqual(this.ids, mapCluster.ids) && Double.compare(this.x, mapCluster.x) == 0 && Double.compare(this.y, mapCluster.y) == 0;
        }
        return true;
    }

    public final int hashCode() {
        // Calls ids.hashCode() directly, so ids must not be null here, even though equals accepts
        // null through areEqual.
        int result = this.ids.hashCode() * 31;
        result = (Double.hashCode(this.x) + result) * 31;
        return Double.hashCode(this.y) + result;
    }

    public final String toString() {
        return "Cluster(ids=" + this.ids + ", x=" + this.x + ", y=" + this.y + ")";
    }
}
