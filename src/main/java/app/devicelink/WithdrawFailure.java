/*
 * Two withdrawal failure kinds; ApprovedState holds one as its nullable error.
 */
package app.devicelink;

public enum WithdrawFailure {
    STATUS_UNAVAILABLE, WITHDRAW_FAILED
}
