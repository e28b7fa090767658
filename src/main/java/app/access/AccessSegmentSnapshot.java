/*
 * Immutable value for one access segment of a subscription: its ids, kind, plan and provider
 * details, billing period, start and end instants and a timeline version. equals, hashCode and
 * toString each cover all eleven fields in constructor order. Two snapshots are equal only when
 * every field matches, and two nulls in the same field count as a match. hashCode dereferences
 * segmentId, startsAt and endsAt directly, so those three must be non-null; the others may be
 * null.
 */
package app.access;

import app.util.CommonUtils;

import java.time.Instant;
import kotlin.jvm.internal.Intrinsics;

public final class AccessSegmentSnapshot {
    public final String segmentId;

    /**
     * Stores the values as given, with no null or range checks. Callers must pass non-null
     * segmentId, startsAt and endsAt, because hashCode calls hashCode on them.
     */
    public AccessSegmentSnapshot(String segmentId, String subscriptionId, String kind, String planId, String planPriceId, String planName, String provider, Integer billingPeriodMonths, Instant startsAt, Instant endsAt, Integer timelineVersion) {
        this.segmentId = segmentId;
        this.subscriptionId = subscriptionId;
        this.kind = kind;
        this.planId = planId;
        this.planPriceId = planPriceId;
        this.planName = planName;
        this.provider = provider;
        this.billingPeriodMonths = billingPeriodMonths;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
        this.timelineVersion = timelineVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessSegmentSnapshot)) {
            return false;
        }
        AccessSegmentSnapshot accessSegmentSnapshot = (AccessSegmentSnapshot) obj;
        // Intrinsics.areEqual is null-safe: two nulls compare equal, and a null never equals a
        // non-null value. The Integer fields billingPeriodMonths and timelineVersion compare by
        // value, not by reference.
        return Intrinsics.areEqual(this.segmentId, accessSegmentSnapshot.segmentId) && Intrinsics.areEqual(this.subscriptionId, accessSegmentSnapshot.subscriptionId) && Intrinsics.areEqual(this.kind, accessSegmentSnapshot.kind) && Intrinsics.areEqual(this.planId, accessSegmentSnapshot.planId) && Intrinsics.areEqual(this.planPriceId, accessSegmentSnapshot.planPriceId) && Intrinsics.areEqual(this.planName, accessSegmentSnapshot.planName) && Intrinsics.areEqual(this.provider, accessSegmentSnapshot.provider) && Intrinsics.areEqual(this.billingPeriodMonths, accessSegmentSnapshot.billingPeriodMonths) && Intrinsics.areEqual(this.startsAt, accessSegmentSnapshot.startsAt) && Intrinsics.areEqual(this.endsAt, accessSegmentSnapshot.endsAt) && Intrinsics.areEqual(this.timelineVersion, accessSegmentSnapshot.timelineVersion);
    }

    @Override
    public final int hashCode() {
        String subscriptionId = this.subscriptionId;
        int i = 0;
        // Fields are folded in declaration order with multiplier 31: each step adds a field's
        // hash, or 0 for null, then multiplies by 31. kind is mixed in through
        // CommonUtils.hashWithString. Keep this order and this set of fields in step with equals,
        // so that equal snapshots keep equal hashes.
        int hashWithString = CommonUtils.hashWithString((this.segmentId.hashCode() * 31 + (subscriptionId == null ? 0 : subscriptionId.hashCode())) * 31, 31, this.kind);
        String planId = this.planId;
        int hashCode2 = (hashWithString + (planId == null ? 0 : planId.hashCode())) * 31;
        String planPriceId = this.planPriceId;
        int hashCode3 = (hashCode2 + (planPriceId == null ? 0 : planPriceId.hashCode())) * 31;
        String planName = this.planName;
        int hashCode4 = (hashCode3 + (planName == null ? 0 : planName.hashCode())) * 31;
        String provider = this.provider;
        int hashCode5 = (hashCode4 + (provider == null ? 0 : provider.hashCode())) * 31;
        Integer billingPeriodMonths = this.billingPeriodMonths;
        int hashCode6 = (hashCode5 + (billingPeriodMonths == null ? 0 : billingPeriodMonths.hashCode())) * 31;
        int hashCode7 = (this.startsAt.hashCode() + hashCode6) * 31;
        int hashCode8 = (this.endsAt.hashCode() + hashCode7) * 31;
        Integer timelineVersion = this.timelineVersion;
        // The last field is added without a final multiply. i stays 0 when timelineVersion is
        // null, so a null version adds nothing to the hash.
        if (timelineVersion != null) {
            i = timelineVersion.hashCode();
        }
        return hashCode8 + i;
    }

    @Override
    public final String toString() {
        // Prints every field in constructor order; absent values appear as null.
        return "AccessSegmentSnapshot(segmentId=" + this.segmentId + ", subscriptionId=" + this.subscriptionId + ", kind=" + this.kind + ", planId=" + this.planId + ", planPriceId=" + this.planPriceId + ", planName=" + this.planName + ", provider=" + this.provider + ", billingPeriodMonths=" + this.billingPeriodMonths + ", startsAt=" + this.startsAt + ", endsAt=" + this.endsAt + ", timelineVersion=" + this.timelineVersion + ')';
    }

    public final String subscriptionId;
    public final String kind;
    public final String planId;
    public final String planPriceId;
    public final String planName;
    public final String provider;
    public final Integer billingPeriodMonths;
    public final Instant startsAt;
    public final Instant endsAt;
    public final Integer timelineVersion;
}
