/*
 * Immutable result of a health probe: an outcome, a reason text and a completion time, compared
 * and hashed over all three. ProbeTask fills completedAt from System.nanoTime, so two results can
 * be ordered only within one process run and not against wall-clock time.
 */
package app.billing;

import app.android.control.HealthOutcome;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ProbeResult {
    public final long completedAt;
    public final HealthOutcome outcome;
    public final String reason;

    /**
     * Kotlin's parameter checks reject a null outcome or reason here, which lets hashCode call
     * outcome.hashCode() without a null guard.
     */
    public ProbeResult(HealthOutcome outcome, String reason, long completedAt) {
        Intrinsics.checkNotNullParameter(outcome, "outcome");
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.outcome = outcome;
        this.reason = reason;
        this.completedAt = completedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProbeResult)) {
            return false;
        }
        // outcome is compared by reference, the same way ProbeTask compares HealthOutcome
        // constants with ==.
        return this.outcome == ((ProbeResult) other).outcome
                && Intrinsics.areEqual(this.reason, ((ProbeResult) other).reason)
                && this.completedAt == ((ProbeResult) other).completedAt;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.completedAt)
                + CommonUtils.hashWithString((this.outcome.hashCode() * 31), 31, this.reason);
    }

    @Override
    public final String toString() {
        return "ProbeResult(outcome=" + this.outcome + ", reason=" + this.reason + ", completedAt=" + this.completedAt + ")";
    }
}
