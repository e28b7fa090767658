package app.access;

import kotlin.jvm.functions.Function1;

/**
 * Whether an access segment is the one an external payment was expected to bring: the expected
 * plan, and where given its price, its billing period, and a timeline version newer than the one
 * the account had when the payment was handed over. kind is the lambda slot of R8's merged class.
 */
public final class SegmentMatcher implements Function1 {
    public final String planId;
    public final String planPriceId;
    public final Integer startingTimelineVersion;
    public final Integer billingPeriodMonths;
    public final int kind;

    public SegmentMatcher(String planId, String planPriceId, Integer startingTimelineVersion, Integer billingPeriodMonths, int kind) {
        this.planId = planId;
        this.planPriceId = planPriceId;
        this.startingTimelineVersion = startingTimelineVersion;
        this.billingPeriodMonths = billingPeriodMonths;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        AccessSegmentSnapshot segment = (AccessSegmentSnapshot) obj;
        boolean matches = planId.equals(segment.planId)
                && (planPriceId == null || planPriceId.equals(segment.planPriceId))
                && (billingPeriodMonths == null || billingPeriodMonths.equals(segment.billingPeriodMonths))
                && (startingTimelineVersion == null || segment.timelineVersion != null && segment.timelineVersion > startingTimelineVersion);
        return Boolean.valueOf(matches);
    }
}
