/*
 * Immutable value holding lat, lon, zoom, scale, an optional FrameGeometry, photo and reveal, with
 * data-class style equality, hashing, text form and copy helpers. The bitmask constructor and
 * copy$default decide per bit between a passed value and a default or current one, so callers pass
 * only the fields they change.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class CameraState {
    public final double lat;
    public final double lon;
    public final double zoom;
    public final double scale;
    public final FrameGeometry frame;
    public final double photo;
    public final double reveal;

    public CameraState(double lat, double lon, double zoom, double scale, FrameGeometry frame, double photo, double reveal) {
        this.lat = lat;
        this.lon = lon;
        this.zoom = zoom;
        this.scale = scale;
        this.frame = frame;
        this.photo = photo;
        this.reveal = reveal;
    }

    /**
     * A set bit keeps the current field: 1 lat, 2 lon, 4 zoom, 16 frame, 32 photo. scale and
     * reveal are always carried over, so bit 8 has no effect. Example: mask 3 keeps lat and lon
     * and takes newZoom, newFrame and newPhoto.
     */
    public static /* synthetic */ CameraState copy$default(CameraState cameraState, double newLat, double newLon, double newZoom, FrameGeometry newFrame, double newPhoto, int mask) {
        double lat = (mask & 1) != 0 ? cameraState.lat : newLat;
        double lon = (mask & 2) != 0 ? cameraState.lon : newLon;
        double zoom = (mask & 4) != 0 ? cameraState.zoom : newZoom;
        double scale = cameraState.scale;
        FrameGeometry frame = (mask & 16) != 0 ? cameraState.frame : newFrame;
        double photo = (mask & 32) != 0 ? cameraState.photo : newPhoto;
        double reveal = cameraState.reveal;
        return new CameraState(lat, lon, zoom, scale, frame, photo, reveal);
    }

    /**
     * Forwards every argument, mask included, unchanged to copy$default.
     */
    public static CameraState copy(CameraState cameraState, double newLat, double newLon, double newZoom, FrameGeometry newFrame, double newPhoto, int mask) {
        return copy$default(cameraState, newLat, newLon, newZoom, newFrame, newPhoto, mask);
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof CameraState)) {
                return false;
            }
            CameraState cameraState = (CameraState) obj;
            // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0; the final term
            // compares two 0.0 constants and is always true.
            return Double.compare(this.lat, cameraState.lat) == 0 && Double.compare(this.lon, cameraState.lon) == 0 && Double.compare(this.zoom, cameraState.zoom) == 0 && Double.compare(this.scale, cameraState.scale) == 0 && Intrinsics.areEqual(this.frame, cameraState.frame) && Double.compare(this.photo, cameraState.photo) == 0 && Double.compare(this.reveal, cameraState.reveal) == 0 && Double.compare(0.0d, 0.0d) == 0;
        }
        return true;
    }

    public final int hashCode() {
        int result = Double.hashCode(this.lat) * 31;
        result = (Double.hashCode(this.lon) + result) * 31;
        result = (Double.hashCode(this.zoom) + result) * 31;
        result = (Double.hashCode(this.scale) + result) * 31;
        // A null frame contributes 0 to the hash.
        result = (result + (this.frame == null ? 0 : this.frame.hashCode())) * 31;
        result = (Double.hashCode(this.photo) + result) * 31;
        result = (Double.hashCode(this.reveal) + result) * 31;
        // Ends by adding the hash of the constant 0.0, which is the same for every instance.
        return Double.hashCode(0.0d) + result;
    }

    public final String toString() {
        // blur is printed as fixed text and is not a field.
        return "Camera(lat=" + this.lat + ", lon=" + this.lon + ", zoom=" + this.zoom + ", scale=" + this.scale + ", frame=" + this.frame + ", photo=" + this.photo + ", reveal=" + this.reveal + ", blur=0.0)";
    }

    /**
     * A set bit picks the default: 1 lat 18.0, 2 lon 57.0, 4 zoom 0.0, 8 scale 2.0, 16 frame null,
     * 32 photo 1.0; reveal is always 1.0. Example: mask 63 yields (18.0, 57.0, 0.0, 2.0, null,
     * 1.0, 1.0) whatever the other arguments are.
     */
    public /* synthetic */ CameraState(double lat, double lon, double zoom, double scale, FrameGeometry frame, double photo, int mask) {
        this((mask & 1) != 0 ? 18.0d : lat, (mask & 2) != 0 ? 57.0d : lon, (mask & 4) != 0 ? 0.0d : zoom, (mask & 8) != 0 ? 2.0d : scale, (mask & 16) != 0 ? null : frame, (mask & 32) != 0 ? 1.0d : photo, 1.0d);
    }
}
