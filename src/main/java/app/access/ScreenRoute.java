/*
 * Two fieldless constants, HOME and SETTINGS_SUBSCRIPTION, with no added behavior.
 */
package app.access;

public enum ScreenRoute {
    HOME,
    SETTINGS_SUBSCRIPTION
}
