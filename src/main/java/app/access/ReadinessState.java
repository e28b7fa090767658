/*
 * Two fieldless constants, CONNECTED and READY, with no added behavior.
 */
package app.access;

public enum ReadinessState {
    CONNECTED,
    READY
}
