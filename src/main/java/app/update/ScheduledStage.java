/*
 * Immutable pairing of a stage's id suffix with how many seconds before the effective time it
 * fires, with equality over both fields.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduledStage {
    public final String eventSuffix;
    public final long offsetSeconds;

    /**
     * Argument order is offset then suffix, the reverse of the field declarations.
     */
    public ScheduledStage(long offsetSeconds, String eventSuffix) {
        this.eventSuffix = eventSuffix;
        this.offsetSeconds = offsetSeconds;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ScheduledStage)) {
            return false;
        }
        ScheduledStage that = (ScheduledStage) object;
        return Intrinsics.areEqual(this.eventSuffix, that.eventSuffix) && this.offsetSeconds == that.offsetSeconds;
    }

    @Override
    public final int hashCode() {
        // eventSuffix must be non-null here, because its hashCode is called directly, whereas
        // equals tolerates null.
        return (this.eventSuffix.hashCode() * 31) + Long.hashCode(this.offsetSeconds);
    }

    @Override
    public final String toString() {
        return "ScheduledStage(eventSuffix=" + this.eventSuffix + ", offsetSeconds=" + this.offsetSeconds + ")";
    }
}
