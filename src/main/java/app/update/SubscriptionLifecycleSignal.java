/*
 * Immutable record of one lifecycle signal: id, type, timeline version, send instant and an
 * epoch-millisecond ordering value. Two signals are equal only when all five fields match.
 */
package app.update;

import java.time.Instant;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionLifecycleSignal {
    public final String eventId;
    public final String eventType;
    public final int timelineVersion;
    public final Instant sentAt;
    public final long orderingEpochMs;

    /**
     * Stores each argument as given, without checking it.
     */
    public SubscriptionLifecycleSignal(String eventId, String eventType, int timelineVersion, Instant sentAt, long orderingEpochMs) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.timelineVersion = timelineVersion;
        this.sentAt = sentAt;
        this.orderingEpochMs = orderingEpochMs;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SubscriptionLifecycleSignal)) {
            return false;
        }
        SubscriptionLifecycleSignal that = (SubscriptionLifecycleSignal) object;
        // Object fields are compared null-safely through Intrinsics.areEqual, and the two numeric
        // fields by value.
        return Intrinsics.areEqual(this.eventId, that.eventId) && Intrinsics.areEqual(this.eventType, that.eventType) && this.timelineVersion == that.timelineVersion && Intrinsics.areEqual(this.sentAt, that.sentAt) && this.orderingEpochMs == that.orderingEpochMs;
    }

    @Override
    public final int hashCode() {
        // Folds the same five fields as equals with multiplier 31, so equal signals hash equally.
        // eventId, eventType and sentAt must be non-null, or this throws NullPointerException.
        return (((((((this.eventId.hashCode() * 31) + this.eventType.hashCode()) * 31) + Integer.hashCode(this.timelineVersion)) * 31) + this.sentAt.hashCode()) * 31) + Long.hashCode(this.orderingEpochMs);
    }

    @Override
    public final String toString() {
        return "SubscriptionLifecycleSignal(eventId=" + this.eventId + ", eventType=" + this.eventType + ", timelineVersion=" + this.timelineVersion + ", sentAt=" + this.sentAt + ", orderingEpochMs=" + this.orderingEpochMs + ")";
    }
}
