/*
 * Three fixed permission states, compared by identity and ordered as declared.
 */
package app.billing;

public enum PermissionState {
    NONE,
    RECORD_GRANTED,
    REQUEST_PERMISSION
}
