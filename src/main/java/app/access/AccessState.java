/*
 * Lists the access conditions an account can be in, from trial and paid access through suspension,
 * device limits and offline fallback.
 */
package app.access;

public enum AccessState {
    UNKNOWN,
    TRIAL_ACTIVE,
    TRIAL_EXPIRING,
    TRIAL_WITH_PAID_CONTINUATION,
    PAID_ACTIVE,
    PAID_EXPIRING,
    ACCESS_SCHEDULED,
    ACCESS_EXPIRED,
    ACCOUNT_SUSPENDED,
    PAYMENT_PROCESSING,
    DEVICE_LIMIT_REACHED,
    TEMPORARILY_UNAVAILABLE,
    OFFLINE_WITH_CACHED_STATUS
}
