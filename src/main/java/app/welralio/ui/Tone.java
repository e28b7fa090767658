/*
 * Six constants, stored in PlanOption's tone field and compared there by ==.
 */
package app.welralio.ui;

public enum Tone {
    SUCCESS,
    INFO,
    WARNING,
    DANGER,
    VIOLET,
    NEUTRAL
}
