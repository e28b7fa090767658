package app.welralio.ui;

public final class Marker {
    public final String id;
    public final Place place;
    public final String markerId;

    public Marker(String id, Place place) {
        I2.i_2.e(id, "id");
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
        if (!I2.i_2.a(id, marker.id)) {
            return false;
        }
        return I2.i_2.a(place, marker.place);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal markers get equal hashes.
        return place.hashCode() + id.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Marker(id=" + id + ", place=" + place + ")";
    }
}
