/*
 * Three named availability states, holding no data or behavior.
 */
package app.welralio.ui;

public enum ServiceAvailability {
    SERVICE_UNAVAILABLE,
    LINK_REQUIRED,
    UNAVAILABLE
}
