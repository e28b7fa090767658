/*
 * Enumerates six recovery outcomes, from READY and STALE to EXPIRED.
 */
package app.billing;

public enum RecoveryStatus2 {
    READY,
    STALE,
    NOT_DUE,
    OFFLINE,
    NETWORK_CHANGED,
    EXPIRED
}
