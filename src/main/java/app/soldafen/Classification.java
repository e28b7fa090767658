/*
 * Immutable pair of a band and a reason with value equality: two instances are equal when both
 * fields are equal, and the hash is the band's hash times 31 plus the reason's hash.
 */
package app.soldafen;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Classification {

    public final String band;
    @NotNull
    public final String reason;

    /**
     * Only reason is null-checked; band is stored as given.
     */
    public Classification(String band, @NotNull String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.band = band;
        this.reason = reason;
    }

    /**
     * Intrinsics.areEqual compares with equals and treats two nulls as equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Classification)) {
            return false;
        } else {
            Classification classification = (Classification) other;
            if (!Intrinsics.areEqual(this.band, classification.band)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.reason, classification.reason);
            }
        }
    }

    @NotNull
    public String toString() {
        return "Classification(band="
                + this.band
                + ", reason="
                + this.reason
                + ')';
    }

    public int hashCode() {
        return this.band.hashCode() * 31 + this.reason.hashCode();
    }
}
