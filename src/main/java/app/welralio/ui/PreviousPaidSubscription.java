/*
 * Value holder for a subscription id and an optional plan name, compared by both fields. equals
 * and hashCode agree, so equal instances behave as one key in sets and maps.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PreviousPaidSubscription {
    public final String subscriptionId;
    public final String planName;

    public PreviousPaidSubscription(String subscriptionId, String planName) {
        this.subscriptionId = subscriptionId;
        this.planName = planName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreviousPaidSubscription)) {
            return false;
        }
        PreviousPaidSubscription previousPaidSubscription = (PreviousPaidSubscription) obj;
        String otherSubscriptionId = previousPaidSubscription.subscriptionId;
        String subscriptionId = this.subscriptionId;
        // Intrinsics.areEqual compares null-safely, so two null ids count as equal here.
        if (!Intrinsics.areEqual(subscriptionId, otherSubscriptionId)) {
            return false;
        }
        String planName = this.planName;
        String otherPlanName = previousPaidSubscription.planName;
        if (!Intrinsics.areEqual(planName, otherPlanName)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode reads subscriptionId directly and throws NullPointerException if it is null,
        // while a null planName adds 0. For example, id "a" (hash 97) with no plan gives 97 * 31 =
        // 3007.
        int result = this.subscriptionId.hashCode() * 31;
        String planName = this.planName;
        return result + (planName == null ? 0 : planName.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PreviousPaidSubscription(subscriptionID=").append(this.subscriptionId)
                .append(", planName=");
        return F2.a_2.l(sb, this.planName, ")");
    }
}
