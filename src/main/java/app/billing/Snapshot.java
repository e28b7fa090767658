/*
 * Immutable pair of up and down counters. UsageTracker compares them with bytes_routed_up and
 * bytes_routed_down in a reply and keeps one that passes as lastSnapshot.
 */
package app.billing;

public final class Snapshot {
    public final long down;
    public final long up;

    public Snapshot(long up, long down) {
        this.up = up;
        this.down = down;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Snapshot)) {
            return false;
        }
        return this.up == ((Snapshot) other).up && this.down == ((Snapshot) other).down;
    }

    @Override
    public final int hashCode() {
        // Example: up 1 and down 2 hash to 2 + 1*31 = 33.
        return Long.hashCode(this.down) + (Long.hashCode(this.up) * 31);
    }

    @Override
    public final String toString() {
        return "Snapshot(up=" + this.up + ", down=" + this.down + ")";
    }
}
