/*
 * Value pair of a camera frame and its timestamp, compared field by field.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Presentation {
    public final CameraFrame frame;
    public final long timestamp;

    public Presentation(CameraFrame frame, long timestamp) {
        // The frame must be non-null because hashCode calls frame.hashCode without a check.
        Intrinsics.checkNotNullParameter(frame, "frame");
        this.frame = frame;
        this.timestamp = timestamp;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Presentation)) {
            return false;
        }
        Presentation presentation = (Presentation) obj;
        return Intrinsics.areEqual(this.frame, presentation.frame) && this.timestamp == presentation.timestamp;
    }

    public final int hashCode() {
        // Combines the fields as 31 times the frame hash plus the timestamp hash.
        return Long.hashCode(this.timestamp) + (this.frame.hashCode() * 31);
    }

    public final String toString() {
        return "Presentation(frame=" + this.frame + ", timestamp=" + this.timestamp + ")";
    }
}
