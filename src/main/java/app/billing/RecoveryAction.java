/*
 * Enumerates two recovery actions, with no fields or behavior of its own.
 */
package app.billing;

public enum RecoveryAction {
    RETRY_SAME_SESSION,
    ATTRIBUTE_TO_GATEWAY;
}
