/*
 * Immutable value holding a catalog plan's id, public name and PlanLimits, compared and hashed by
 * all three fields. The constructor rejects a null id or name through Intrinsics checks but stores
 * limits unchecked.
 */
package app.access;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CatalogPlan {
    public final String planId;
    public final String publicName;
    public final PlanLimits limits;

    public CatalogPlan(String planID, String publicName, PlanLimits planLimits) {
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
        // A RecommendedPlan with identical fields is never equal to this, because the type check
        // fails before any field is compared.
        if (!(obj instanceof CatalogPlan)) {
            return false;
        }
        CatalogPlan catalogPlan = (CatalogPlan) obj;
        String otherPlanId = catalogPlan.planId;
        if (!Intrinsics.areEqual(this.planId, otherPlanId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.publicName, catalogPlan.publicName)) {
            return false;
        }
        PlanLimits planLimits = this.limits;
        return Intrinsics.areEqual(planLimits, catalogPlan.limits);
    }

    @Override
    public final int hashCode() {
        // Hash folds planId, then publicName, then adds limits last, so equal plans hash alike;
        // limits is dereferenced here and must be non-null.
        return this.limits.hashCode() + CommonUtils.hashWithString(this.planId.hashCode() * 31, 31, this.publicName);
    }

    @Override
    public final String toString() {
        return "CatalogPlan(planID=" + this.planId + ", publicName=" + this.publicName + ", limits=" + this.limits + ")";
    }
}
