/*
 * Fixed set of reasons access can be blocked, with no behaviour.
 */
package app.android.control;

public enum AccessBlockReason {
    EXPIRED,
    NO_ACTIVE_PLAN,
    SUSPENDED,
    PAYMENT_PENDING,
    LIMIT_REACHED,
    UNAVAILABLE
}
