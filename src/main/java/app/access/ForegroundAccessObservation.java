/*
 * Immutable value of four fields with field-by-field equality, a matching hash and a readable
 * toString, so two instances with the same contents compare equal and hash alike.
 */
package app.access;

import kotlin.jvm.internal.Intrinsics;

import java.time.Instant;

public final class ForegroundAccessObservation {
    public final Instant endsAt;
    public final String kind;
    public final String segmentId;
    public final int timelineVersion;

    public ForegroundAccessObservation(String str, String str2, Instant instant, int i2) {
        this.segmentId = str;
        this.kind = str2;
        this.endsAt = instant;
        this.timelineVersion = i2;
    }

    /**
     * Equal only when all four fields match; a null string or instant is equal only to null.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ForegroundAccessObservation)) {
            return false;
        }
        ForegroundAccessObservation foregroundAccessObservation = (ForegroundAccessObservation) obj;
        if (!Intrinsics.areEqual(this.segmentId, foregroundAccessObservation.segmentId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.kind, foregroundAccessObservation.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.endsAt, foregroundAccessObservation.endsAt)) {
            return false;
        }
        if (this.timelineVersion != foregroundAccessObservation.timelineVersion) {
            return false;
        }
        return true;
    }

    /**
     * Combines the fields with the factor 31, hashing each null field as 0; for example all-null
     * fields with timelineVersion 5 give (((0*31+0)*31+0)*31)+5 = 5.
     */
    public final int hashCode() {
        String str = this.segmentId;
        int hashCode = str == null ? 0 : str.hashCode();
        int i2 = hashCode * 31;
        String str2 = this.kind;
        int hashCode2 = str2 == null ? 0 : str2.hashCode();
        int i3 = (i2 + hashCode2) * 31;
        Instant instant = this.endsAt;
        int i = 0;
        if (instant != null) {
            i = instant.hashCode();
        }
        // Integer.hashCode returns the version itself, so the last field is added unscaled.
        return Integer.hashCode(this.timelineVersion) + ((i3 + i) * 31);
    }

    /**
     * Prints the fields in constructor order, with a null field shown as the text null.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("ForegroundAccessObservation(segmentId=");
        sb.append(this.segmentId);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", endsAt=");
        sb.append(this.endsAt);
        sb.append(", timelineVersion=");
        sb.append(this.timelineVersion);
        sb.append(")");
        return sb.toString();
    }
}
