/*
 * Lists the three availability states a plan may take.
 */
package app.welralio.ui;

public enum PlanAvailability {
    AVAILABLE,
    SETTLING,
    BLOCKED
}
