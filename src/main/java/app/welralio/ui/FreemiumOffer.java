/*
 * Value holder for an offer: the free-plan limits, a recommended plan, a billing usage snapshot
 * and a list of plans. The constructor assigns limits and recommendedPlan the same references as
 * freeLimits and recommended. Equality, hashing and toString use only the first four fields; the
 * aliases never change the result because they always match their counterparts.
 */
package app.welralio.ui;

import app.access.PlanLimits;
import app.access.RecommendedPlan;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class FreemiumOffer {
    public final PlanLimits freeLimits;
    public final RecommendedPlan recommended;
    public final BillingUsageSnapshot usage;
    /**
     * Expected to be non-null: hashCode calls plans.hashCode() directly, while the other three
     * fields are null-checked there.
     */
    public final List plans;
    /** freeLimits and recommended under the names the plan refresh (VpnTask) reads. */
    public final PlanLimits limits;
    public final RecommendedPlan recommendedPlan;

    public FreemiumOffer(PlanLimits planLimits, RecommendedPlan recommendedPlan, BillingUsageSnapshot usage, List list) {
        this.freeLimits = planLimits;
        this.recommended = recommendedPlan;
        this.usage = usage;
        this.plans = list;
        this.limits = planLimits;
        this.recommendedPlan = recommendedPlan;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FreemiumOffer)) {
            return false;
        }
        FreemiumOffer freemiumOffer = (FreemiumOffer) obj;
        return Intrinsics.areEqual(this.freeLimits, freemiumOffer.freeLimits) && Intrinsics.areEqual(this.recommended, freemiumOffer.recommended) && Intrinsics.areEqual(this.usage, freemiumOffer.usage) && Intrinsics.areEqual(this.plans, freemiumOffer.plans);
    }

    @Override
    public final int hashCode() {
        PlanLimits planLimits = this.freeLimits;
        // Hashes with a 31 multiplier in the order freeLimits, recommended, usage, plans. Each
        // null field adds 0, and plans is added last with no final multiply.
        int hashCode = (planLimits == null ? 0 : planLimits.hashCode()) * 31;
        RecommendedPlan recommendedPlan = this.recommended;
        int withRecommended = (hashCode + (recommendedPlan == null ? 0 : recommendedPlan.hashCode())) * 31;
        BillingUsageSnapshot usage = this.usage;
        int withUsage = (withRecommended + (usage != null ? usage.hashCode() : 0)) * 31;
        return this.plans.hashCode() + withUsage;
    }

    @Override
    public final String toString() {
        return "FreemiumOffer(freeLimits=" + this.freeLimits + ", recommended=" + this.recommended + ", usage=" + this.usage + ", plans=" + this.plans + ")";
    }
}
