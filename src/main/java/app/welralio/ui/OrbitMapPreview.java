/*
 * Immutable value holder for a rendered map bitmap, the camera frame it came from, and a
 * light-appearance flag. It has value equality, hashing and toString over all three fields.
 */
package app.welralio.ui;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class OrbitMapPreview {
    public final Bitmap bitmap;
    public final CameraFrame frame;
    public final boolean lightAppearance;

    public OrbitMapPreview(Bitmap bitmap, CameraFrame frame, boolean lightAppearance) {
        // Only frame is checked for null. The bitmap is stored as given.
        Intrinsics.checkNotNullParameter(frame, "frame");
        this.bitmap = bitmap;
        this.frame = frame;
        this.lightAppearance = lightAppearance;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof OrbitMapPreview)) {
            return false;
        }
        OrbitMapPreview orbitMapPreview = (OrbitMapPreview) obj;
        // Intrinsics.areEqual handles null on either side and otherwise uses equals.
        return Intrinsics.areEqual(this.bitmap, orbitMapPreview.bitmap) && Intrinsics.areEqual(this.frame, orbitMapPreview.frame) && this.lightAppearance == orbitMapPreview.lightAppearance;
    }

    public int hashCode() {
        // Combines the three hashes with the usual multiply-by-31 scheme in field order,
        // consistent with equals.
        return ((((this.bitmap.hashCode() * 31) + this.frame.hashCode()) * 31) + Boolean.hashCode(this.lightAppearance));
    }

    public String toString() {
        return "OrbitMapPreview(bitmap=" + this.bitmap + ", frame=" + this.frame + ", lightAppearance=" + this.lightAppearance + ")";
    }
}
