/*
 * Six fieldless constants, EXPIRED through UNAVAILABLE, with no added behavior.
 */
package app.access;

public enum AccessBlockReason {
    EXPIRED,
    NO_ACTIVE_PLAN,
    SUSPENDED,
    PAYMENT_PENDING,
    LIMIT_REACHED,
    UNAVAILABLE
}
