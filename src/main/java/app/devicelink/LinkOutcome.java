/*
 * Lists the five outcomes of a link attempt.
 */
package app.devicelink;

public enum LinkOutcome {
    CHANGED,
    IDENTITY_CONFIRMED,
    NETWORK,
    UNKNOWN_OUTCOME,
    RATE_LIMITED
}
