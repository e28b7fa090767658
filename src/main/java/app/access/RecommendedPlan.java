/*
 * Immutable value with the same shape as CatalogPlan: a plan id, a public name and PlanLimits,
 * compared and hashed by all three. The constructor rejects a null id or name through Intrinsics
 * checks; limits is stored unchecked and is dereferenced by hashCode.
 */
package app.access;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class RecommendedPlan {
    public final String planId;
    public final String publicName;
    public final PlanLimits limits;

    public RecommendedPlan(String planID, String publicName, PlanLimits planLimits) {
        Intrinsics.checkNotNullParameter(planID, "planID");
        Intrinsics.checkNotNullParameter(publicName, "publicName");
        this.planId = planID;
        this.publicName = publicName;
        this.limits = planLimits;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecommendedPlan)) {
            return false;
        }
        RecommendedPlan recommendedPlan = (RecommendedPlan) obj;
        String otherPlanId = recommendedPlan.planId;
        // Fields are compared id first, then name, then limits, returning false at the first
        // mismatch; a CatalogPlan with identical fields is never equal, since the type check
        // fails.
        if (!Intrinsics.areEqual(this.planId, otherPlanId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.publicName, recommendedPlan.publicName)) {
            return false;
        }
        PlanLimits planLimits = this.limits;
        return Intrinsics.areEqual(planLimits, recommendedPlan.limits);
    }

    @Override
    public final int hashCode() {
        return this.limits.hashCode() + CommonUtils.hashWithString(this.planId.hashCode() * 31, 31, this.publicName);
    }

    @Override
    public final String toString() {
        return "RecommendedPlan(planID=" + this.planId + ", publicName=" + this.publicName + ", limits=" + this.limits + ")";
    }
}
