/*
 * Immutable notice of a subscription event: its kind, the segment it concerns, an optional plan
 * name, and the start and end instants. equals, hashCode and toString cover all five fields, and
 * only planName is treated as optional.
 */
package app.access;

import app.util.CommonUtils;

import java.time.Instant;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionLifecycleNotice {
    public final SubscriptionNoticeKind kind;
    public final String segmentId;
    public final String planName;
    public final Instant startsAt;
    public final Instant endsAt;

    public SubscriptionLifecycleNotice(SubscriptionNoticeKind kind, String segmentId, String planName, Instant startsAt, Instant endsAt) {
        // segmentId, startsAt and endsAt are rejected at once when null. kind is not checked here,
        // but hashCode calls kind.hashCode(), so it must be non-null as well.
        Intrinsics.checkNotNullParameter(segmentId, "segmentId");
        Intrinsics.checkNotNullParameter(startsAt, "startsAt");
        Intrinsics.checkNotNullParameter(endsAt, "endsAt");
        this.kind = kind;
        this.segmentId = segmentId;
        this.planName = planName;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubscriptionLifecycleNotice)) {
            return false;
        }
        SubscriptionLifecycleNotice subscriptionLifecycleNotice = (SubscriptionLifecycleNotice) obj;
        // kind is compared by identity, which is exact for enum constants. The other fields use
        // null-safe equality.
        return this.kind == subscriptionLifecycleNotice.kind && Intrinsics.areEqual(this.segmentId, subscriptionLifecycleNotice.segmentId) && Intrinsics.areEqual(this.planName, subscriptionLifecycleNotice.planName) && Intrinsics.areEqual(this.startsAt, subscriptionLifecycleNotice.startsAt) && Intrinsics.areEqual(this.endsAt, subscriptionLifecycleNotice.endsAt);
    }

    @Override
    public final int hashCode() {
        // Starts from kind's hash times 31 and mixes in segmentId through
        // CommonUtils.hashWithString. Each later field is then added, with 0 for a null planName,
        // and multiplied by 31, except endsAt, which is added last without a multiply.
        int hashWithString = CommonUtils.hashWithString(this.kind.hashCode() * 31, 31, this.segmentId);
        String planName = this.planName;
        int hashCode = (hashWithString + (planName == null ? 0 : planName.hashCode())) * 31;
        int hashCode2 = (this.startsAt.hashCode() + hashCode) * 31;
        return this.endsAt.hashCode() + hashCode2;
    }

    @Override
    public final String toString() {
        return "SubscriptionLifecycleNotice(kind=" + this.kind + ", segmentId=" + this.segmentId + ", planName=" + this.planName + ", startsAt=" + this.startsAt + ", endsAt=" + this.endsAt + ')';
    }
}
