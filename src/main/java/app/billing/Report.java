/*
 * Immutable pairing of a report sequence number with the Snapshot of counters it carries.
 * UsageTracker matches a pending Report by identity and checks these fields against a reply.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;

public final class Report {
    public final Snapshot counters;
    public final int sequence;

    public Report(int sequence, Snapshot counters) {
        this.sequence = sequence;
        this.counters = counters;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Report)) {
            return false;
        }
        Report previousReport = (Report) other;
        return this.sequence == previousReport.sequence
                && Intrinsics.areEqual(this.counters, previousReport.counters);
    }

    @Override
    public final int hashCode() {
        // Example: sequence 2 adds 2*31 = 62 to the counters' hash.
        return this.counters.hashCode() + (Integer.hashCode(this.sequence) * 31);
    }

    @Override
    public final String toString() {
        return "Report(sequence=" + this.sequence + ", counters=" + this.counters + ")";
    }
}
