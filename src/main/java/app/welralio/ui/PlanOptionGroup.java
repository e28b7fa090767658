/*
 * Immutable value pairing a plan id with its option list; equality, hashing and the text form are
 * all built from both fields.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PlanOptionGroup {
    public final List options;
    public final String planID;

    public PlanOptionGroup(String planID, List options) {
        // planID must be non-null, while options is stored without a check.
        Intrinsics.checkNotNullParameter(planID, "planID");
        this.planID = planID;
        this.options = options;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlanOptionGroup)) {
            return false;
        }
        PlanOptionGroup planOptionGroup = (PlanOptionGroup) obj;
        // Both comparisons use Intrinsics.areEqual, which treats two nulls as equal.
        return Intrinsics.areEqual(this.planID, planOptionGroup.planID) && Intrinsics.areEqual(this.options, planOptionGroup.options);
    }

    @Override
    public final int hashCode() {
        // Options hash plus 31 times the planID hash; for example, hashes 3 and 2 give 3 + 2 × 31
        // = 65.
        return this.options.hashCode() + (this.planID.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "PlanOptionGroup(planID=" + this.planID + ", options=" + this.options + ")";
    }
}
