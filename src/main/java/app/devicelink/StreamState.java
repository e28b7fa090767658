/*
 * Four stream states: IDLE, STARTING, LIVE, or UNAVAILABLE.
 */
package app.devicelink;

public enum StreamState {
    IDLE, STARTING, LIVE, UNAVAILABLE
}
