/*
 * Three outcomes a service health check can report, each with a lowercase label.
 */
package app.android.control;

public enum HealthOutcome {
    PASSED("passed"),
    FAILED("failed"),
    UNCONFIRMED("unconfirmed");

    public final String label;

    HealthOutcome(String label) {
        this.label = label;
    }
}
