/*
 * Immutable value pairing a RecommendedPlan with a flag, an index and an optional monthly value,
 * compared and hashed by all four fields.
 */
package app.access;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class PlanCandidate {
    public final boolean flagged;
    public final int index;
    /**
     * May be null; equals treats two nulls as equal and hashCode counts null as 0.
     */
    public final Double monthly;
    public final RecommendedPlan plan;

    public PlanCandidate(boolean flagged, Double monthly, int index, RecommendedPlan plan) {
        this.flagged = flagged;
        this.monthly = monthly;
        this.index = index;
        this.plan = plan;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlanCandidate)) {
            return false;
        }
        PlanCandidate planCandidate = (PlanCandidate) obj;
        return this.flagged == planCandidate.flagged && Intrinsics.areEqual(this.monthly, planCandidate.monthly) && this.index == planCandidate.index && Intrinsics.areEqual(this.plan, planCandidate.plan);
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.flagged) * 31;
        Double monthlyValue = this.monthly;
        // Hash order is flagged, monthly, index, then plan added last; plan is dereferenced, so it
        // must be non-null when hashing.
        return this.plan.hashCode() + CommonUtils.hashWithInt(this.index, (result + (monthlyValue == null ? 0 : monthlyValue.hashCode())) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Candidate(flagged=" + this.flagged + ", monthly=" + this.monthly + ", index=" + this.index + ", plan=" + this.plan + ")";
    }
}
