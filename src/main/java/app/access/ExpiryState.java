/*
 * Three expiry states, declared CALM, ENDING_SOON, LAST_DAY in ordinal order.
 */
package app.access;

public enum ExpiryState {
    CALM,
    ENDING_SOON,
    LAST_DAY
}
