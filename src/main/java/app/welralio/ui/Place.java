/*
 * Immutable value holding a code, a latitude, a longitude, a scale and a cityLocated flag, with
 * equality, hashing and a text form over all five fields.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Place {
    public final String code;
    public final double lat;
    public final double lon;
    public final double scale;
    public final boolean cityLocated;

    public Place(String code, double lat, double lon, double scale, boolean cityLocated) {
        this.code = code;
        this.lat = lat;
        this.lon = lon;
        this.scale = scale;
        this.cityLocated = cityLocated;
    }

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0. This
     * matches Double.hashCode in hashCode.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Place)) {
            return false;
        }
        Place cameraPosition = (Place) obj;
        String location = cameraPosition.code;
        return Intrinsics.areEqual(this.code, location) && Double.compare(this.lat, cameraPosition.lat) == 0 && Double.compare(this.lon, cameraPosition.lon) == 0 && Double.compare(this.scale, cameraPosition.scale) == 0 && this.cityLocated == cameraPosition.cityLocated;
    }

    /**
     * Combines the five field hashes with the usual multiply-by-31 chain, in the same field order
     * as equals.
     */
    public final int hashCode() {
        int i = (this.code.hashCode() * 31) + Double.hashCode(this.lat);
        int h = ((i * 31) + Double.hashCode(this.lon)) * 31;
        return ((h + Double.hashCode(this.scale)) * 31) + Boolean.hashCode(this.cityLocated);
    }

    public final String toString() {
        return "Place(code=" + this.code + ", lat=" + this.lat + ", lon=" + this.lon + ", scale=" + this.scale + ", cityLocated=" + this.cityLocated + ")";
    }

}
