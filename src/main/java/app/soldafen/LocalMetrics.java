/*
 * Immutable record of one run's packet counts and round-trip statistics, with value equality over
 * all thirteen fields. The eight int counters always hold a value, while the five Double
 * statistics may be null. The constructor, equals, hashCode and toString each walk the fields in
 * declaration order, so a new field has to be added to all four. Instances are only compared,
 * hashed and printed here; nothing in the class derives one field from another.
 */
package app.soldafen;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalMetrics {

    public final int sentCount;
    public final int receivedOnTime;
    public final int lossCount;
    public final int maxMissingRun;
    public final int duplicateCount;
    public final int outOfOrderCount;
    public final int postDeadlineCount;
    public final int adjacentPairs;
    /**
     * Null here, as in the other four Double fields, is its own state: equals treats two nulls as
     * equal, hashCode counts a null as 0, and toString prints it as null.
     */
    @Nullable public final Double rttP50Ms;
    @Nullable public final Double rttP95Ms;
    /** 95th percentile of |RTT_n - RTT_(n-1)| over adjacent pairs. */
    @Nullable public final Double rttAdjacentDeltaP95Ms;
    @Nullable public final Double roundTripLossRatio;
    /** Fraction more than 300 ms late. */
    @Nullable public final Double late300msRatio;

    /**
     * Values are stored exactly as given; no range or null check is made, so nothing ties
     * receivedOnTime or lossCount to sentCount, and nothing keeps a ratio between 0 and 1.
     */
    public LocalMetrics(
            int sentCount,
            int receivedOnTime,
            int lossCount,
            int maxMissingRun,
            int duplicateCount,
            int outOfOrderCount,
            int postDeadlineCount,
            int adjacentPairs,
            @Nullable Double rttP50Ms,
            @Nullable Double rttP95Ms,
            @Nullable Double rttAdjacentDeltaP95Ms,
            @Nullable Double roundTripLossRatio,
            @Nullable Double late300msRatio) {
        this.sentCount = sentCount;
        this.receivedOnTime = receivedOnTime;
        this.lossCount = lossCount;
        this.maxMissingRun = maxMissingRun;
        this.duplicateCount = duplicateCount;
        this.outOfOrderCount = outOfOrderCount;
        this.postDeadlineCount = postDeadlineCount;
        this.adjacentPairs = adjacentPairs;
        this.rttP50Ms = rttP50Ms;
        this.rttP95Ms = rttP95Ms;
        this.rttAdjacentDeltaP95Ms = rttAdjacentDeltaP95Ms;
        this.roundTripLossRatio = roundTripLossRatio;
        this.late300msRatio = late300msRatio;
    }

    /**
     * The eight ints are compared with != first and the nullable Doubles afterwards with
     * Intrinsics.areEqual, so the first field that differs ends the check. Two instances built
     * from the same thirteen arguments are equal even though they are different objects.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LocalMetrics)) {
            return false;
        } else {
            LocalMetrics localMetrics = (LocalMetrics) other;
            if (this.sentCount != localMetrics.sentCount) {
                return false;
            } else if (this.receivedOnTime != localMetrics.receivedOnTime) {
                return false;
            } else if (this.lossCount != localMetrics.lossCount) {
                return false;
            } else if (this.maxMissingRun != localMetrics.maxMissingRun) {
                return false;
            } else if (this.duplicateCount != localMetrics.duplicateCount) {
                return false;
            } else if (this.outOfOrderCount != localMetrics.outOfOrderCount) {
                return false;
            } else if (this.postDeadlineCount != localMetrics.postDeadlineCount) {
                return false;
            } else if (this.adjacentPairs != localMetrics.adjacentPairs) {
                return false;
            } else if (!Intrinsics.areEqual(this.rttP50Ms, localMetrics.rttP50Ms)) {
                return false;
            } else if (!Intrinsics.areEqual(this.rttP95Ms, localMetrics.rttP95Ms)) {
                return false;
            } else if (!Intrinsics.areEqual(this.rttAdjacentDeltaP95Ms, localMetrics.rttAdjacentDeltaP95Ms)) {
                return false;
            } else if (!Intrinsics.areEqual(this.roundTripLossRatio, localMetrics.roundTripLossRatio)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.late300msRatio, localMetrics.late300msRatio);
            }
        }
    }

    /**
     * Produces text such as LocalMetrics(sentCount=10, receivedOnTime=9, ...,
     * late300msRatio=null), with the fields in declaration order.
     */
    @NotNull
    public String toString() {
        return "LocalMetrics(sentCount="
                + this.sentCount
                + ", receivedOnTime="
                + this.receivedOnTime
                + ", lossCount="
                + this.lossCount
                + ", maxMissingRun="
                + this.maxMissingRun
                + ", duplicateCount="
                + this.duplicateCount
                + ", outOfOrderCount="
                + this.outOfOrderCount
                + ", postDeadlineCount="
                + this.postDeadlineCount
                + ", adjacentPairs="
                + this.adjacentPairs
                + ", rttP50Ms="
                + this.rttP50Ms
                + ", rttP95Ms="
                + this.rttP95Ms
                + ", rttAdjacentDeltaP95Ms="
                + this.rttAdjacentDeltaP95Ms
                + ", roundTripLossRatio="
                + this.roundTripLossRatio
                + ", late300msRatio="
                + this.late300msRatio
                + ')';
    }

    /**
     * Folds the fields with multiplier 31 in declaration order, where Integer.hashCode returns the
     * int itself and a null Double adds 0; int overflow wraps silently. With every int 0 and every
     * Double null, each step is 0 * 31 + 0, so the hash is 0. Any change to the field list has to
     * be made here as well as in equals, or equal objects could hash differently.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.sentCount);
        result = result * 31 + Integer.hashCode(this.receivedOnTime);
        result = result * 31 + Integer.hashCode(this.lossCount);
        result = result * 31 + Integer.hashCode(this.maxMissingRun);
        result = result * 31 + Integer.hashCode(this.duplicateCount);
        result = result * 31 + Integer.hashCode(this.outOfOrderCount);
        result = result * 31 + Integer.hashCode(this.postDeadlineCount);
        result = result * 31 + Integer.hashCode(this.adjacentPairs);
        result = result * 31 + (this.rttP50Ms == null ? 0 : this.rttP50Ms.hashCode());
        result = result * 31 + (this.rttP95Ms == null ? 0 : this.rttP95Ms.hashCode());
        result = result * 31 + (this.rttAdjacentDeltaP95Ms == null ? 0 : this.rttAdjacentDeltaP95Ms.hashCode());
        result = result * 31 + (this.roundTripLossRatio == null ? 0 : this.roundTripLossRatio.hashCode());
        result = result * 31 + (this.late300msRatio == null ? 0 : this.late300msRatio.hashCode());
        return result;
    }
}
