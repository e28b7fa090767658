/*
 * Five named session states, with no data or behaviour attached.
 */
package app.billing;

public enum SessionState {
    CURRENT,
    REPLACE,
    GATEWAY_EXCLUDED,
    TERMINATED,
    UNCONFIRMED
}
