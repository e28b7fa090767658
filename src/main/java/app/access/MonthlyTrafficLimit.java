/*
 * Traffic limit variant holding a monthly byte count; two instances are equal exactly when their
 * byte counts match, and the hash is that of the long.
 */
package app.access;

public final class MonthlyTrafficLimit extends AccessStatusKt {
    public final long bytes;

    public MonthlyTrafficLimit(long bytes) {
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof MonthlyTrafficLimit) && this.bytes == ((MonthlyTrafficLimit) obj).bytes;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        return "Monthly(bytes=" + this.bytes + ")";
    }
}
