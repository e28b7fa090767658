/*
 * Immutable value pairing a CameraState with a pixel width and height, plus a copy helper that
 * rebuilds a frame while keeping chosen fields from an existing one.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class CameraFrame {
    public final CameraState camera;
    public final int height;
    public final int width;

    public CameraFrame(CameraState cameraState, int width, int height) {
        this.camera = cameraState;
        this.width = width;
        this.height = height;
    }

    /**
     * Each set bit in mask keeps the matching field of cameraFrame and discards the argument: bit
     * 1 keeps camera, bit 2 keeps width, bit 4 keeps height. For example, mask 6 takes the given
     * cameraState but keeps the old width and height, while mask 0 uses all three arguments.
     */
    public static CameraFrame copy(CameraFrame cameraFrame, CameraState cameraState, int width, int height, int mask) {
        if ((mask & 1) != 0) {
            cameraState = cameraFrame.camera;
        }
        if ((mask & 2) != 0) {
            width = cameraFrame.width;
        }
        if ((mask & 4) != 0) {
            height = cameraFrame.height;
        }
        // Throws NullPointerException when cameraFrame is null, even when mask is 0 and no field
        // of it was read.
        cameraFrame.getClass();
        return new CameraFrame(cameraState, width, height);
    }

    @Override
    public final boolean equals(Object other) {
        boolean z = false;
        if (this == other) {
            return true;
        }
        if (!(other instanceof CameraFrame)) {
            return false;
        }
        CameraFrame cameraFrame = (CameraFrame) other;
        if (!Intrinsics.areEqual(this.camera, cameraFrame.camera)) {
            return false;
        }
        if (this.width == cameraFrame.width) {
            z = true;
        }
        if (!z) {
            return false;
        }
        return this.height == cameraFrame.height;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.height) + F2.a_2.s(this.width, this.camera.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Frame(camera=");
        sb.append(this.camera);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(")");
        return sb.toString();
    }
}
