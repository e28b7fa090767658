/*
 * Describes one subscription plan option with final fields: display text, price amounts, limits,
 * trial and promotion details, and store identifiers. Instances come from three places. The full
 * constructor takes every field. The mask constructor fills defaults for selected arguments. copy
 * derives a new option from an existing one and changes mostly display and promotion fields.
 * optionId, planId and code repeat id and planID under other names, and getId, getOptionId and
 * selectionKey all return id. equals and hashCode cover the 32 constructor fields and must change
 * together.
 */
package app.welralio.ui;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class PlanOption {
    public final int amountMinor;
    public final String badge;
    /**
     * Always "" from the mask constructor. copy may replace it, and then requires it to be
     * non-null.
     */
    public final String bandwidthLabel;
    /**
     * Null when no billing period is set. The mask constructor also sets it to null when bit 65536
     * is set.
     */
    public final Integer billingPeriodMonths;
    public final String body;
    public final String currency;
    public final Integer discountPercent;
    /**
     * Kept as the list object passed in, not a copy, so later changes to that list show in this
     * field and in equals and hashCode.
     */
    public final List<String> features;
    /**
     * The four store identifiers are set by the main and mask constructors only; copy always
     * carries them over from the source.
     */
    public final String googlePlayBasePlanID;
    public final String googlePlayOfferID;
    public final String googlePlayPromotionOfferID;
    public final String googlePlayProductID;
    public final String id;
    public final String interval;
    /**
     * The mask constructor has no argument for it: it is true unless the sign bit
     * (Integer.MIN_VALUE) of mask is set. copy keeps the source's value.
     */
    public final boolean isFreePlan;
    /**
     * False from the mask constructor. copy sets it true unless bit 1048576 keeps the source's
     * value.
     */
    public final boolean isPromotion;
    public final boolean isSignupTrial;
    /**
     * The mask constructor has no argument for it either: it is true unless bit 524288 is set.
     * copy always keeps the source's value.
     */
    public final boolean isTrialOnly;
    public final int maxCustomProfiles;
    public final int maxDevices;
    /**
     * Nullable, like discountPercent. Both add 0 to hashCode when null.
     */
    public final Integer originalAmountMinor;
    /**
     * Nullable. The mask constructor clears it with bit 33554432, and copy keeps the source's
     * value under the same bit.
     */
    public final String paidAccessSubscriptionID;
    public final String paidAccessValidUntil;
    public final String planID;
    public final String price;
    /**
     * The three promotion fields are always null from the mask constructor and are set only
     * through copy or the main constructor.
     */
    public final String promotionBenefitType;
    public final String promotionID;
    public final String promotionValidUntil;
    /**
     * Not null-checked by the constructors that take it as an argument, yet hashCode calls
     * tone.hashCode() and copy requires a non-null tone.
     */
    public final Tone tone;
    /**
     * Defaults to false under bit 16777216 in the mask constructor.
     */
    public final boolean telegramBotAvailable;
    public final String title;
    /**
     * 0 when the mask constructor's bit 131072 is set.
     */
    public final int trialDays;
    /** The option's id (its plan price id) under the name most callers use. */
    public final String optionId;
    /** The plan id under the names some callers use. */
    public final String planId;
    /**
     * A third copy of planID, alongside planID and planId.
     */
    public final String code;

    /**
     * Takes every field as given, with no defaults. Only id, title, price, body, badge, interval
     * and features go through Intrinsics.checkNotNullParameter here.
     */
    public PlanOption(String id, String planID, String title, String price, String body, String badge, Tone tone, String interval, int amountMinor, Integer originalAmountMinor, Integer discountPercent, String currency, List<String> features, String bandwidthLabel, int maxDevices, int maxCustomProfiles, Integer billingPeriodMonths, int trialDays, boolean isSignupTrial, boolean isTrialOnly, boolean isPromotion, String promotionID, String promotionBenefitType, String promotionValidUntil, boolean telegramBotAvailable, String paidAccessSubscriptionID, String paidAccessValidUntil, String googlePlayOfferID, String googlePlayProductID, String googlePlayBasePlanID, String googlePlayPromotionOfferID, boolean isFreePlan) {
        // The checks run in parameter order, so when several of these are null, the first of them
        // is the one reported.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(price, "price");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(badge, "badge");
        Intrinsics.checkNotNullParameter(interval, "interval");
        // Other arguments, including planID, tone and currency, are stored even when null.
        Intrinsics.checkNotNullParameter(features, "features");
        this.id = id;
        this.planID = planID;
        this.title = title;
        this.price = price;
        this.body = body;
        this.badge = badge;
        this.tone = tone;
        this.interval = interval;
        this.amountMinor = amountMinor;
        this.originalAmountMinor = originalAmountMinor;
        this.discountPercent = discountPercent;
        this.currency = currency;
        this.features = features;
        this.bandwidthLabel = bandwidthLabel;
        this.maxDevices = maxDevices;
        this.maxCustomProfiles = maxCustomProfiles;
        this.billingPeriodMonths = billingPeriodMonths;
        this.trialDays = trialDays;
        this.isSignupTrial = isSignupTrial;
        this.isTrialOnly = isTrialOnly;
        this.isPromotion = isPromotion;
        this.promotionID = promotionID;
        this.promotionBenefitType = promotionBenefitType;
        this.promotionValidUntil = promotionValidUntil;
        this.telegramBotAvailable = telegramBotAvailable;
        this.paidAccessSubscriptionID = paidAccessSubscriptionID;
        this.paidAccessValidUntil = paidAccessValidUntil;
        this.googlePlayOfferID = googlePlayOfferID;
        this.googlePlayProductID = googlePlayProductID;
        this.googlePlayBasePlanID = googlePlayBasePlanID;
        this.googlePlayPromotionOfferID = googlePlayPromotionOfferID;
        this.isFreePlan = isFreePlan;
        // These aliases are set once from id and planID and, being final, never drift from them.
        this.optionId = id;
        this.planId = planID;
        this.code = planID;
    }

    // Bits set in mask replace the matching arguments with their default values.
    public PlanOption(String id, String planID, String title, String price, String body, String badge, Tone tone, String interval, int amountMinor, Integer originalAmountMinor, Integer discountPercent, String currency, List<String> features, int maxDevices, int maxCustomProfiles, Integer billingPeriodMonths, int trialDays, boolean isSignupTrial, boolean telegramBotAvailable, String paidAccessSubscriptionID, String paidAccessValidUntil, String googlePlayOfferID, String googlePlayProductID, String googlePlayBasePlanID, String googlePlayPromotionOfferID, int mask) {
        // Example: mask = 512 | 131072 (131584) yields originalAmountMinor null and trialDays 0
        // and keeps the other arguments. It also makes isTrialOnly and isFreePlan true, since
        // their bits are clear. bandwidthLabel is always "", and the promotion fields are always
        // false or null. Bits 16777216 to 1073741824 set the Telegram flag to false and null the
        // paid-access and store identifiers.
        this(id, planID, title, price, body, badge, tone, interval, amountMinor, (mask & 512) != 0 ? null : originalAmountMinor, (mask & 1024) != 0 ? null : discountPercent, currency, features, "", maxDevices, maxCustomProfiles, (mask & 65536) != 0 ? null : billingPeriodMonths, (mask & 131072) != 0 ? 0 : trialDays, (mask & 262144) != 0 ? false : isSignupTrial, (mask & 524288) == 0, false, null, null, null, (mask & 16777216) != 0 ? false : telegramBotAvailable, (33554432 & mask) != 0 ? null : paidAccessSubscriptionID, (67108864 & mask) != 0 ? null : paidAccessValidUntil, (134217728 & mask) != 0 ? null : googlePlayOfferID, (268435456 & mask) != 0 ? null : googlePlayProductID, (536870912 & mask) != 0 ? null : googlePlayBasePlanID, (1073741824 & mask) != 0 ? null : googlePlayPromotionOfferID, (mask & Integer.MIN_VALUE) == 0);
    }

    // Copies planOption; bits set in mask keep the existing value instead of the argument.
    public static PlanOption copy(PlanOption planOption, String price, String body, String badge, Tone tone, ArrayList<String> features, String bandwidthLabel, String promotionID, String promotionBenefitType, String promotionValidUntil, boolean telegramBotAvailable, String paidAccessSubscriptionID, String paidAccessValidUntil, int mask) {
        // Example: mask = 8 | 4096 keeps planOption's price and features and takes body, tone and
        // bandwidthLabel from the arguments. isPromotion becomes true because bit 1048576 is
        // clear.
        String newPrice;
        // A kept field reads planOption only when its bit is set. With mask 0 every replaceable
        // field takes the argument, even a null one, which the checks below then reject for price,
        // body, tone, features and bandwidthLabel.
        if ((mask & 8) != 0) {
            newPrice = planOption.price;
        } else {
            newPrice = price;
        }
        String newBody;
        if ((mask & 16) != 0) {
            newBody = planOption.body;
        } else {
            newBody = body;
        }
        Tone newTone;
        if ((mask & 64) != 0) {
            newTone = planOption.tone;
        } else {
            newTone = tone;
        }
        List<String> newFeatures;
        if ((mask & 4096) != 0) {
            newFeatures = planOption.features;
        } else {
            newFeatures = features;
        }
        String newBandwidthLabel;
        if ((mask & 8192) != 0) {
            newBandwidthLabel = planOption.bandwidthLabel;
        } else {
            newBandwidthLabel = bandwidthLabel;
        }
        // With the bit clear the result is always a promotion; no argument can make it false.
        boolean newIsPromotion = (1048576 & mask) != 0 ? planOption.isPromotion : true;
        // Promotion ID, benefit type and validity may be null and, unlike price or body, are not
        // checked.
        String newPromotionID = (2097152 & mask) != 0 ? planOption.promotionID : promotionID;
        String newPromotionBenefitType = (4194304 & mask) != 0 ? planOption.promotionBenefitType : promotionBenefitType;
        String newPromotionValidUntil = (8388608 & mask) != 0 ? planOption.promotionValidUntil : promotionValidUntil;
        // The mask constructor uses the same bit values for these three fields, but here a set bit
        // keeps the source's value instead of applying a default.
        boolean newTelegramBotAvailable = (16777216 & mask) != 0 ? planOption.telegramBotAvailable : telegramBotAvailable;
        String newPaidAccessSubscriptionID = (33554432 & mask) != 0 ? planOption.paidAccessSubscriptionID : paidAccessSubscriptionID;
        String newPaidAccessValidUntil = (mask & 67108864) != 0 ? planOption.paidAccessValidUntil : paidAccessValidUntil;
        // Identity, amounts, limits, trial fields, store identifiers and isFreePlan always come
        // from planOption; copy has no parameters for them.
        String id = planOption.id;
        // Intrinsics.checkNotNullParameter runs on the resolved values, not the raw arguments. Unlike the main
        // constructor, it also covers planID, tone, currency and bandwidthLabel here.
        Intrinsics.checkNotNullParameter(id, "id");
        String planID = planOption.planID;
        Intrinsics.checkNotNullParameter(planID, "planID");
        String title = planOption.title;
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(newPrice, "price");
        Intrinsics.checkNotNullParameter(newBody, "body");
        // badge has no mask bit, so the argument is always used and checked as given.
        Intrinsics.checkNotNullParameter(badge, "badge");
        Intrinsics.checkNotNullParameter(newTone, "tone");
        String interval = planOption.interval;
        Intrinsics.checkNotNullParameter(interval, "interval");
        String currency = planOption.currency;
        // planID, currency and, when kept, tone and bandwidthLabel come from planOption. An option
        // created with any of them null therefore makes copy throw, even though the main
        // constructor accepted it.
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(newFeatures, "features");
        Intrinsics.checkNotNullParameter(newBandwidthLabel, "bandwidthLabel");
        // The result goes through the main constructor, so its optionId, planId and code are set
        // fresh from id and planID.
        return new PlanOption(id, planID, title, newPrice, newBody, badge, newTone, interval, planOption.amountMinor, planOption.originalAmountMinor, planOption.discountPercent, currency, newFeatures, newBandwidthLabel, planOption.maxDevices, planOption.maxCustomProfiles, planOption.billingPeriodMonths, planOption.trialDays, planOption.isSignupTrial, planOption.isTrialOnly, newIsPromotion, newPromotionID, newPromotionBenefitType, newPromotionValidUntil, newTelegramBotAvailable, newPaidAccessSubscriptionID, newPaidAccessValidUntil, planOption.googlePlayOfferID, planOption.googlePlayProductID, planOption.googlePlayBasePlanID, planOption.googlePlayPromotionOfferID, planOption.isFreePlan);
    }

    public final String getId() {
        return this.id;
    }

    /**
     * Returns the same value as getId, optionId and selectionKey.
     */
    public final String getOptionId() {
        return this.id;
    }

    public final boolean isPromotion() {
        return this.isPromotion;
    }

    /** The key the plan screen selects the option by (SessionState.tunnelMode holds the selected one). */
    public final String selectionKey() {
        return this.id;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Also false for null, since instanceof fails on null.
        if (!(obj instanceof PlanOption)) {
            return false;
        }
        // optionId, planId and code are not compared, but they only repeat id and planID, which
        // are.
        PlanOption planOption = (PlanOption) obj;
        // Compares all 32 fields: tone and the primitives by ==, the rest through Intrinsics.areEqual. Keep
        // this in step with hashCode.
        return Intrinsics.areEqual(this.id, planOption.id) && Intrinsics.areEqual(this.planID, planOption.planID) && Intrinsics.areEqual(this.title, planOption.title) && Intrinsics.areEqual(this.price, planOption.price) && Intrinsics.areEqual(this.body, planOption.body) && Intrinsics.areEqual(this.badge, planOption.badge) && this.tone == planOption.tone && Intrinsics.areEqual(this.interval, planOption.interval) && this.amountMinor == planOption.amountMinor && Intrinsics.areEqual(this.originalAmountMinor, planOption.originalAmountMinor) && Intrinsics.areEqual(this.discountPercent, planOption.discountPercent) && Intrinsics.areEqual(this.currency, planOption.currency) && Intrinsics.areEqual(this.features, planOption.features) && Intrinsics.areEqual(this.bandwidthLabel, planOption.bandwidthLabel) && this.maxDevices == planOption.maxDevices && this.maxCustomProfiles == planOption.maxCustomProfiles && Intrinsics.areEqual(this.billingPeriodMonths, planOption.billingPeriodMonths) && this.trialDays == planOption.trialDays && this.isSignupTrial == planOption.isSignupTrial && this.isTrialOnly == planOption.isTrialOnly && this.isPromotion == planOption.isPromotion && Intrinsics.areEqual(this.promotionID, planOption.promotionID) && Intrinsics.areEqual(this.promotionBenefitType, planOption.promotionBenefitType) && Intrinsics.areEqual(this.promotionValidUntil, planOption.promotionValidUntil) && this.telegramBotAvailable == planOption.telegramBotAvailable && Intrinsics.areEqual(this.paidAccessSubscriptionID, planOption.paidAccessSubscriptionID) && Intrinsics.areEqual(this.paidAccessValidUntil, planOption.paidAccessValidUntil) && Intrinsics.areEqual(this.googlePlayOfferID, planOption.googlePlayOfferID) && Intrinsics.areEqual(this.googlePlayProductID, planOption.googlePlayProductID) && Intrinsics.areEqual(this.googlePlayBasePlanID, planOption.googlePlayBasePlanID) && Intrinsics.areEqual(this.googlePlayPromotionOfferID, planOption.googlePlayPromotionOfferID) && this.isFreePlan == planOption.isFreePlan;
    }

    /**
     * Fields are mixed in the same order equals lists them. Where this is done inline, a null
     * Integer or String adds 0 and the running total is multiplied by 31.
     */
    public int hashCode() {
        int result = F2.a_2.d(F2.a_2.d(F2.a_2.d(F2.a_2.d(F2.a_2.d(this.id.hashCode() * 31, 31, this.planID), 31, this.title), 31, this.price), 31, this.body), 31, this.badge);
        // tone.hashCode() throws NullPointerException when tone is null.
        result = F2.a_2.s(this.amountMinor, F2.a_2.d((this.tone.hashCode() + result) * 31, 31, this.interval), 31);
        Integer originalAmountMinor = this.originalAmountMinor;
        result = (result + (originalAmountMinor == null ? 0 : originalAmountMinor.hashCode())) * 31;
        Integer discountPercent = this.discountPercent;
        result = F2.a_2.d((result + (discountPercent == null ? 0 : discountPercent.hashCode())) * 31, 31, this.currency);
        result = F2.a_2.d((this.features.hashCode() + result) * 31, 31, this.bandwidthLabel);
        result = F2.a_2.s(this.maxDevices, result, 31);
        result = F2.a_2.s(this.maxCustomProfiles, result, 31);
        Integer billingPeriodMonths = this.billingPeriodMonths;
        result = F2.a_2.e(F2.a_2.e(F2.a_2.e(F2.a_2.s(this.trialDays, (result + (billingPeriodMonths == null ? 0 : billingPeriodMonths.hashCode())) * 31, 31), 31, this.isSignupTrial), 31, this.isTrialOnly), 31, this.isPromotion);
        String promotionID = this.promotionID;
        result = (result + (promotionID == null ? 0 : promotionID.hashCode())) * 31;
        String promotionBenefitType = this.promotionBenefitType;
        result = (result + (promotionBenefitType == null ? 0 : promotionBenefitType.hashCode())) * 31;
        String promotionValidUntil = this.promotionValidUntil;
        result = F2.a_2.e((result + (promotionValidUntil == null ? 0 : promotionValidUntil.hashCode())) * 31, 31, this.telegramBotAvailable);
        String paidAccessSubscriptionID = this.paidAccessSubscriptionID;
        result = (result + (paidAccessSubscriptionID == null ? 0 : paidAccessSubscriptionID.hashCode())) * 31;
        String paidAccessValidUntil = this.paidAccessValidUntil;
        result = (result + (paidAccessValidUntil == null ? 0 : paidAccessValidUntil.hashCode())) * 31;
        String googlePlayOfferID = this.googlePlayOfferID;
        result = (result + (googlePlayOfferID == null ? 0 : googlePlayOfferID.hashCode())) * 31;
        String googlePlayProductID = this.googlePlayProductID;
        result = (result + (googlePlayProductID == null ? 0 : googlePlayProductID.hashCode())) * 31;
        String googlePlayBasePlanID = this.googlePlayBasePlanID;
        result = (result + (googlePlayBasePlanID == null ? 0 : googlePlayBasePlanID.hashCode())) * 31;
        String googlePlayPromotionOfferID = this.googlePlayPromotionOfferID;
        // isFreePlan is added last, without a further multiply, to end the chain.
        return Boolean.hashCode(this.isFreePlan) + ((result + (googlePlayPromotionOfferID != null ? googlePlayPromotionOfferID.hashCode() : 0)) * 31);
    }

    /**
     * Prints the 32 compared fields in constructor order and leaves out the alias fields.
     */
    public String toString() {
        return "PlanOption(id=" + this.id + ", planID=" + this.planID + ", title=" + this.title + ", price=" + this.price
                + ", body=" + this.body + ", badge=" + this.badge + ", tone=" + this.tone + ", interval=" + this.interval
                + ", amountMinor=" + this.amountMinor + ", originalAmountMinor=" + this.originalAmountMinor
                + ", discountPercent=" + this.discountPercent + ", currency=" + this.currency + ", features="
                + this.features + ", bandwidthLabel=" + this.bandwidthLabel + ", maxDevices=" + this.maxDevices
                + ", maxCustomProfiles=" + this.maxCustomProfiles + ", billingPeriodMonths=" + this.billingPeriodMonths
                + ", trialDays=" + this.trialDays + ", isSignupTrial=" + this.isSignupTrial + ", isTrialOnly="
                + this.isTrialOnly + ", isPromotion=" + this.isPromotion + ", promotionID=" + this.promotionID
                + ", promotionBenefitType=" + this.promotionBenefitType + ", promotionValidUntil="
                + this.promotionValidUntil + ", telegramBotAvailable=" + this.telegramBotAvailable
                + ", paidAccessSubscriptionID=" + this.paidAccessSubscriptionID + ", paidAccessValidUntil="
                + this.paidAccessValidUntil + ", googlePlayOfferID=" + this.googlePlayOfferID
                + ", googlePlayProductID=" + this.googlePlayProductID + ", googlePlayBasePlanID="
                + this.googlePlayBasePlanID + ", googlePlayPromotionOfferID=" + this.googlePlayPromotionOfferID
                + ", isFreePlan=" + this.isFreePlan + ")";
    }
}
