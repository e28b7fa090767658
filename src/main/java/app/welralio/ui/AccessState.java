/*
 * Four named access states, with no data or behavior of their own.
 */
package app.welralio.ui;

public enum AccessState {
    REQUIRED,
    GRANTED,
    SETTINGS,
    UNAVAILABLE
}
