/*
 * Holds one immutable reading of an account's access timeline: the current segment, the later
 * segments, the instants that bound access, a version number, the subscription status and two
 * flags. Value equality and hashing cover all nine fields, so snapshots built from the same values
 * compare equal and hash alike.
 */
package app.access;

import app.util.CommonUtils;

import java.time.Instant;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AccessTimelineSnapshot {
    public final AccessSegmentSnapshot current;
    /**
     * Raw list of later segments; equality delegates to the list's own equals, so both order and
     * contents count.
     */
    public final List future;
    public final Instant currentAccessEnd;
    public final Instant nextAccessStart;
    public final Instant continuousAccessThrough;
    /**
     * Compared like every other field, so a version change alone makes two snapshots unequal.
     */
    public final int timelineVersion;
    public final boolean trialPreserved;
    public final String subscriptionStatus;
    public final boolean openEndedAccess;

    public AccessTimelineSnapshot(AccessSegmentSnapshot accessSegmentSnapshot, List list, Instant instant,
                                  Instant instant2, Instant instant3, int i, boolean z, String str, boolean z2) {
        this.current = accessSegmentSnapshot;
        this.future = list;
        this.currentAccessEnd = instant;
        this.nextAccessStart = instant2;
        this.continuousAccessThrough = instant3;
        this.timelineVersion = i;
        this.trialPreserved = z;
        this.subscriptionStatus = str;
        this.openEndedAccess = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        // Same instance short-circuits; any object that is not an AccessTimelineSnapshot, null
        // included, is unequal.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessTimelineSnapshot)) {
            return false;
        }
        AccessTimelineSnapshot accessTimelineSnapshot = (AccessTimelineSnapshot) obj;
        return Intrinsics.areEqual(this.current, accessTimelineSnapshot.current) && Intrinsics.areEqual(this.future, accessTimelineSnapshot.future) && Intrinsics.areEqual(this.currentAccessEnd, accessTimelineSnapshot.currentAccessEnd) && Intrinsics.areEqual(this.nextAccessStart, accessTimelineSnapshot.nextAccessStart) && Intrinsics.areEqual(this.continuousAccessThrough, accessTimelineSnapshot.continuousAccessThrough) && this.timelineVersion == accessTimelineSnapshot.timelineVersion && this.trialPreserved == accessTimelineSnapshot.trialPreserved && Intrinsics.areEqual(this.subscriptionStatus, accessTimelineSnapshot.subscriptionStatus) && this.openEndedAccess == accessTimelineSnapshot.openEndedAccess;
    }

    @Override
    public final int hashCode() {
        AccessSegmentSnapshot accessSegmentSnapshot = this.current;
        // Builds the hash as a chain that multiplies by 31 in field order, treating each null
        // reference as 0; the version and trial flag are folded in through the CommonUtils
        // helpers.
        int hashCode = (accessSegmentSnapshot == null ? 0 : accessSegmentSnapshot.hashCode()) * 31;
        List list = this.future;
        int hashCode2 = (list.hashCode() + hashCode) * 31;
        Instant instant = this.currentAccessEnd;
        int hashCode3 = (hashCode2 + (instant == null ? 0 : instant.hashCode())) * 31;
        Instant instant2 = this.nextAccessStart;
        int hashCode4 = (hashCode3 + (instant2 == null ? 0 : instant2.hashCode())) * 31;
        Instant instant3 = this.continuousAccessThrough;
        int hashCombineWithInt = CommonUtils.hashCombineWithInt(this.timelineVersion, (hashCode4 + (instant3 == null ? 0 : instant3.hashCode())) * 31, 31);
        int hashWithBoolean = CommonUtils.hashWithBoolean(hashCombineWithInt, 31, this.trialPreserved);
        String str = this.subscriptionStatus;
        int hashCode5 = str != null ? str.hashCode() : 0;
        // The open-ended flag is added last without a further multiply, so it shifts the final
        // value by its Boolean hash alone.
        return Boolean.hashCode(this.openEndedAccess) + ((hashCode5 + hashWithBoolean) * 31);
    }

    @Override
    public final String toString() {
        return "AccessTimelineSnapshot(current=" + this.current + ", future=" + this.future + ", currentAccessEnd=" + this.currentAccessEnd + ", nextAccessStart=" + this.nextAccessStart + ", continuousAccessThrough=" + this.continuousAccessThrough + ", timelineVersion=" + this.timelineVersion + ", trialPreserved=" + this.trialPreserved + ", subscriptionStatus=" + this.subscriptionStatus + ", openEndedAccess=" + this.openEndedAccess + ")";
    }
}
