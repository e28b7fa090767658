/*
 * Immutable value pair of a latency in milliseconds and a completion time. Equality, hashing and
 * text are all built from both fields.
 */
package app.billing;

public final class EgressResult {
    public final long completedAt;
    public final long latencyMs;

    /**
     * Latency comes first here even though completedAt is declared first, so swapping the two long
     * arguments still compiles.
     */
    public EgressResult(long latencyMs, long completedAt) {
        this.latencyMs = latencyMs;
        this.completedAt = completedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EgressResult)) {
            return false;
        }
        return this.latencyMs == ((EgressResult) other).latencyMs && this.completedAt == ((EgressResult) other).completedAt;
    }

    @Override
    public final int hashCode() {
        // Example: latencyMs 2 and completedAt 5 hash to 5 + 2*31 = 67.
        return Long.hashCode(this.completedAt) + (Long.hashCode(this.latencyMs) * 31);
    }

    @Override
    public final String toString() {
        return "EgressResult(latencyMs=" + this.latencyMs + ", completedAt=" + this.completedAt + ")";
    }
}
