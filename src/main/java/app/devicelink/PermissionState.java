/*
 * Steps of a permission, from unknown through request to grant, denial or unavailability.
 */
package app.devicelink;

public enum PermissionState {
    UNKNOWN,
    MISSING,
    REQUESTING,
    GRANTED,
    DENIED,
    DENIED_IN_SETTINGS,
    UNAVAILABLE
}
