/*
 * Immutable value holding one billing period's usage: start and end strings, bytes used against an
 * optional byte limit, a duration in seconds, a session count and a limit state string. Equality,
 * hashing and the text form are all built from these same seven fields, so two snapshots with
 * equal values compare and hash alike.
 */
package app.welralio.ui;

import app.util.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

public final class BillingUsageSnapshot {
    public final String periodStart;
    public final String periodEnd;
    public final long bytesRoutedUsed;
    /**
     * Nullable, unlike the used byte count; a null limit adds 0 to the hash and prints as "null"
     * in toString.
     */
    public final Long bytesRoutedLimit;
    public final long durationSeconds;
    public final int sessionsCount;
    /**
     * The only field the constructor checks for null, which is why hashCode can call
     * limitState.hashCode() without a guard.
     */
    public final String limitState;

    public BillingUsageSnapshot(String periodStart, String periodEnd, long bytesRoutedUsed, Long bytesRoutedLimit, long durationSeconds, int sessionsCount, String limitState) {
        // Fails with an exception when limitState is null; every other reference argument may be
        // null.
        Intrinsics.checkNotNullParameter(limitState, "limitState");
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.bytesRoutedUsed = bytesRoutedUsed;
        this.bytesRoutedLimit = bytesRoutedLimit;
        this.durationSeconds = durationSeconds;
        this.sessionsCount = sessionsCount;
        this.limitState = limitState;
    }

    @Override
    public final boolean equals(Object other) {
        // Compares each of the seven fields in declaration order and returns false at the first
        // difference; reference fields go through Intrinsics.areEqual, so two nulls count as
        // equal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof BillingUsageSnapshot)) {
            return false;
        }
        BillingUsageSnapshot that = (BillingUsageSnapshot) other;
        String periodStart = that.periodStart;
        if (!Intrinsics.areEqual(this.periodStart, periodStart)) {
            return false;
        }
        if (!Intrinsics.areEqual(periodEnd, that.periodEnd)) {
            return false;
        }
        if (bytesRoutedUsed != that.bytesRoutedUsed) {
            return false;
        }
        if (!Intrinsics.areEqual(bytesRoutedLimit, that.bytesRoutedLimit)) {
            return false;
        }
        if (durationSeconds != that.durationSeconds) {
            return false;
        }
        if (sessionsCount != that.sessionsCount) {
            return false;
        }
        if (!Intrinsics.areEqual(limitState, that.limitState)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String periodStart = this.periodStart;
        // The hash is a fold with multiplier 31 over the same fields equals checks, which keeps
        // equal snapshots at equal hashes; a null string adds 0.
        int hash = (periodStart == null ? 0 : periodStart.hashCode()) * 31;
        String periodEnd = this.periodEnd;
        int hash1 = (hash + (periodEnd == null ? 0 : periodEnd.hashCode())) * 31;
        int hash2 = CommonUtils.hashWithLong(bytesRoutedUsed, hash1, 31);
        Long bytesRoutedLimit = this.bytesRoutedLimit;
        int hash3 = (hash2 + (bytesRoutedLimit != null ? bytesRoutedLimit.hashCode() : 0)) * 31;
        int hash4 = CommonUtils.hashWithLong(durationSeconds, hash3, 31);
        int hash5 = CommonUtils.hashCombineWithInt(sessionsCount, hash4, 31);
        // The last field is added without a further multiply, closing the fold.
        return limitState.hashCode() + hash5;
    }

    @Override
    public final String toString() {
        // Yields text of the form "BillingUsageSnapshot(periodStart=..., ..., limitState=...)";
        // CommonUtils.appendTwo receives the builder, the limit state and the closing parenthesis.
        return CommonUtils.appendTwo(new StringBuilder("BillingUsageSnapshot(periodStart=").append(periodStart).append(", periodEnd=").append(periodEnd).append(", bytesRoutedUsed=").append(bytesRoutedUsed).append(", bytesRoutedLimit=").append(bytesRoutedLimit).append(", durationSeconds=").append(durationSeconds).append(", sessionsCount=").append(sessionsCount).append(", limitState="), limitState, ")");
    }
}
