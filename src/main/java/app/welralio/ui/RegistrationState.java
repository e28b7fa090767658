/*
 * Five registration check states: idle, checking and three results.
 */
package app.welralio.ui;

public enum RegistrationState {
    IDLE,
    CHECKING,
    AVAILABLE,
    ALREADY_REGISTERED,
    ERROR
}
