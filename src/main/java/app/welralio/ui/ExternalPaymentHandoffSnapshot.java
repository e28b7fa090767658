/*
 * Immutable record of a payment handed off outside the app: the handoff id, the plan price, plan,
 * period end and timeline version at the start, the plan price and plan expected afterwards,
 * whether an existing subscription is being managed, and the expected billing period in months.
 * Only expectedPlanId is checked for null at construction. equals, hashCode and toString each
 * cover all nine fields, with hashCode folding them by 31 so that equal snapshots hash alike.
 */
package app.welralio.ui;

import app.util.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ExternalPaymentHandoffSnapshot {
    public final String handoffId;
    public final String startingPlanPriceId;
    public final String startingPlanId;
    public final String startingPeriodEnd;
    /**
     * Boxed so the value can be absent; a null version hashes as 0 and equals another null.
     */
    public final Integer startingTimelineVersion;
    public final String expectedPlanPriceId;
    public final String expectedPlanId;
    /**
     * The only primitive field, compared with != in equals.
     */
    public final boolean managingSubscription;
    public final Integer expectedBillingPeriodMonths;

    public ExternalPaymentHandoffSnapshot(String handoffId, String startingPlanPriceId, String startingPlanId, String startingPeriodEnd, Integer startingTimelineVersion, String expectedPlanPriceId, String expectedPlanId, boolean managingSubscription, Integer expectedBillingPeriodMonths) {
        // The message names the argument "expectedPlanID", matching the label toString prints
        // rather than the field name.
        Intrinsics.checkNotNullParameter(expectedPlanId, "expectedPlanID");
        this.handoffId = handoffId;
        this.startingPlanPriceId = startingPlanPriceId;
        this.startingPlanId = startingPlanId;
        this.startingPeriodEnd = startingPeriodEnd;
        this.startingTimelineVersion = startingTimelineVersion;
        this.expectedPlanPriceId = expectedPlanPriceId;
        this.expectedPlanId = expectedPlanId;
        this.managingSubscription = managingSubscription;
        this.expectedBillingPeriodMonths = expectedBillingPeriodMonths;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExternalPaymentHandoffSnapshot)) {
            return false;
        }
        ExternalPaymentHandoffSnapshot that = (ExternalPaymentHandoffSnapshot) other;
        String handoffId = that.handoffId;
        if (!Intrinsics.areEqual(this.handoffId, handoffId)) {
            return false;
        }
        if (!Intrinsics.areEqual(startingPlanPriceId, that.startingPlanPriceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(startingPlanId, that.startingPlanId)) {
            return false;
        }
        if (!Intrinsics.areEqual(startingPeriodEnd, that.startingPeriodEnd)) {
            return false;
        }
        if (!Intrinsics.areEqual(startingTimelineVersion, that.startingTimelineVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(expectedPlanPriceId, that.expectedPlanPriceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(expectedPlanId, that.expectedPlanId)) {
            return false;
        }
        if (managingSubscription != that.managingSubscription) {
            return false;
        }
        if (!Intrinsics.areEqual(expectedBillingPeriodMonths, that.expectedBillingPeriodMonths)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The fold starts from handoffId's hash times 31; each later field is added and the
        // running sum multiplied by 31.
        int hash = handoffId.hashCode() * 31;
        String startingPlanPriceId = this.startingPlanPriceId;
        int hash1 = (hash + (startingPlanPriceId == null ? 0 : startingPlanPriceId.hashCode())) * 31;
        String startingPlanId = this.startingPlanId;
        int hash2 = (hash1 + (startingPlanId == null ? 0 : startingPlanId.hashCode())) * 31;
        String startingPeriodEnd = this.startingPeriodEnd;
        int hash3 = (hash2 + (startingPeriodEnd == null ? 0 : startingPeriodEnd.hashCode())) * 31;
        Integer startingTimelineVersion = this.startingTimelineVersion;
        int hash4 = (hash3 + (startingTimelineVersion == null ? 0 : startingTimelineVersion.hashCode())) * 31;
        String expectedPlanPriceId = this.expectedPlanPriceId;
        // expectedPlanPriceId is folded inline, then expectedPlanId and managingSubscription go
        // through the CommonUtils helpers, each given the multiplier 31.
        int hash5 = CommonUtils.hashWithBoolean(CommonUtils.hashWithString((hash4 + (expectedPlanPriceId == null ? 0 : expectedPlanPriceId.hashCode())) * 31, 31, expectedPlanId), 31, managingSubscription);
        Integer expectedBillingPeriodMonths = this.expectedBillingPeriodMonths;
        // The last field is added without a further multiply, closing the fold.
        return hash5 + (expectedBillingPeriodMonths != null ? expectedBillingPeriodMonths.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Labels spell the id fields with "ID" (handoffID, startingPlanPriceID and so on), so
        // searches in logs must use that spelling rather than the field names.
        return "ExternalPaymentHandoffSnapshot(handoffID=" + handoffId + ", startingPlanPriceID=" + startingPlanPriceId + ", startingPlanID=" + startingPlanId + ", startingPeriodEnd=" + startingPeriodEnd + ", startingTimelineVersion=" + startingTimelineVersion + ", expectedPlanPriceID=" + expectedPlanPriceId + ", expectedPlanID=" + expectedPlanId + ", managingSubscription=" + managingSubscription + ", expectedBillingPeriodMonths=" + expectedBillingPeriodMonths + ")";
    }
}
