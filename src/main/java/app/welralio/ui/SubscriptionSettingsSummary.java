/*
 * Immutable value holding the current and next AccessSegmentSnapshot together with a flag for
 * using the subscription fallback for the current one. Equality, hashing and the string form cover
 * all three fields, and either snapshot may be null.
 */
package app.welralio.ui;

import app.access.AccessSegmentSnapshot;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionSettingsSummary {
    public final AccessSegmentSnapshot current;
    public final AccessSegmentSnapshot next;
    public final boolean useSubscriptionFallbackForCurrent;

    public SubscriptionSettingsSummary(AccessSegmentSnapshot accessSegmentSnapshot, AccessSegmentSnapshot accessSegmentSnapshot2, boolean useSubscriptionFallbackForCurrent) {
        this.current = accessSegmentSnapshot;
        this.next = accessSegmentSnapshot2;
        this.useSubscriptionFallbackForCurrent = useSubscriptionFallbackForCurrent;
    }

    /**
     * Snapshots are compared with Intrinsics.areEqual, so two null snapshots are equal and a null
     * never throws.
     */
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SubscriptionSettingsSummary)) {
            return false;
        }
        SubscriptionSettingsSummary other = (SubscriptionSettingsSummary)object;
        if (!Intrinsics.areEqual(this.current, other.current)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.next, other.next)) {
            return false;
        }
        return this.useSubscriptionFallbackForCurrent == other.useSubscriptionFallbackForCurrent;
    }

    public final int hashCode() {
        // A null snapshot contributes 0, matching equals, where nulls compare equal.
        int n = this.current == null ? 0 : this.current.hashCode();
        int n2 = this.next == null ? 0 : this.next.hashCode();
        // Boolean.hashCode yields 1231 for true and 1237 for false.
        return (n * 31 + n2) * 31 + Boolean.hashCode(this.useSubscriptionFallbackForCurrent);
    }

    public final String toString() {
        return "SubscriptionSettingsSummary(current=" + this.current + ", next=" + this.next + ", useSubscriptionFallbackForCurrent=" + this.useSubscriptionFallbackForCurrent + ")";
    }
}
