/*
 * Kinds of subscription event that a SubscriptionLifecycleNotice can report.
 */
package app.access;

public enum SubscriptionNoticeKind {
    PAYMENT_CONFIRMED,
    PROMOTION_CONFIRMED,
    TRIAL_TO_PAID,
    TRIAL_TO_PROMOTION,
    TRIAL_STARTED
}
