/*
 * An immutable value describing a run of failures: how many occurred, and the millisecond
 * timestamps of the first and the last failure. Equality, hashing and the text form all cover the
 * three fields.
 */
package app.android.control;

import app.util.CommonUtils;

public final class FailureStreak {

    public final long firstMs;

    public final long lastMs;

    public final int count;

    /**
     * The constructor takes count first, which is not the field order, so positional callers must
     * pass count, firstMs, lastMs.
     */
    public FailureStreak(int count, long firstMs, long lastMs) {
        this.firstMs = firstMs;
        this.lastMs = lastMs;
        this.count = count;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FailureStreak)) {
            return false;
        }
        FailureStreak that = (FailureStreak) other;
        long otherFirstMs = that.firstMs;
        if (this.firstMs != otherFirstMs) {
            return false;
        }
        if (this.lastMs != that.lastMs) {
            return false;
        }
        return this.count == that.count;
    }

    @Override
    public final int hashCode() {
        int firstHash = Long.hashCode(this.firstMs);
        // CommonUtils.hashWithLong receives lastMs and a seed of the firstMs hash times 31, and
        // the count hash is added to its result. Every input is a field that equals compares, so
        // equal streaks always hash alike.
        return Integer.hashCode(this.count) + CommonUtils.hashWithLong(this.lastMs, firstHash * 31, 31);
    }

    @Override
    public final String toString() {
        long first = this.firstMs;
        long last = this.lastMs;
        int streakCount = this.count;
        StringBuilder builder = new StringBuilder("FailureStreak(firstMs=");
        builder.append(first);
        builder.append(", lastMs=");
        builder.append(last);
        builder.append(", count=");
        builder.append(streakCount);
        builder.append(")");
        return builder.toString();
    }
}
