/*
 * Immutable value pairing a non-null id with a Place; equals, hashCode and toString all use both,
 * and markerId always holds the same reference as id.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Marker {
    public final String id;
    public final Place place;
    public final String markerId;

    /**
     * Only id is null-checked, so place can be null.
     */
    public Marker(String id, Place place) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.place = place;
        this.markerId = id;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Marker)) {
            return false;
        }
        Marker marker = (Marker) other;
        if (!Intrinsics.areEqual(id, marker.id)) {
            return false;
        }
        return Intrinsics.areEqual(place, marker.place);
    }

    @Override
    public final int hashCode() {
        // Equal markers yield equal hashes because both fields take part in equals.
        // place.hashCode() is called directly, so a marker with a null place throws
        // NullPointerException here, although equals compares a null place without error.
        return place.hashCode() + id.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Marker(id=" + id + ", place=" + place + ")";
    }
}
