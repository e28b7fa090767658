/*
 * Immutable record of a network handle, its link config and an interruption epoch, compared,
 * hashed and printed by all three. toString labels it Snapshot.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;

public final class Snapshot2 {
    public final long handle;
    public final LinkConfig link;
    public final long interruptionEpoch;

    public Snapshot2(long handle, LinkConfig link, long interruptionEpoch) {
        this.handle = handle;
        this.link = link;
        this.interruptionEpoch = interruptionEpoch;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Snapshot2)) return false;
        Snapshot2 other = (Snapshot2) obj;
        // Handle and epoch compare by value, and link through areEqual, which accepts two nulls.
        return this.handle == other.handle && Intrinsics.areEqual(this.link, other.link) && this.interruptionEpoch == other.interruptionEpoch;
    }

    public final int hashCode() {
        // Hashes combine as (handle*31 + link)*31 + epoch, using Long.hashCode for both longs.
        // Handle 5, link hash 2 and epoch 1 give (5*31+2)*31+1 = 4868.
        int result = Long.hashCode(this.handle);
        result = result * 31 + this.link.hashCode();
        return result * 31 + Long.hashCode(this.interruptionEpoch);
    }

    public final String toString() {
        long h = this.handle;
        LinkConfig l = this.link;
        long e = this.interruptionEpoch;
        StringBuilder sb = new StringBuilder();
        sb.append("Snapshot(handle=");
        sb.append(h);
        sb.append(", link=");
        sb.append(l);
        sb.append(", interruptionEpoch=");
        sb.append(e);
        sb.append(")");
        return sb.toString();
    }
}
