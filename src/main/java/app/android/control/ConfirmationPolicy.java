/*
 * Names two confirmation policies as plain enum constants with no behaviour attached.
 */
package app.android.control;

public enum ConfirmationPolicy {
    PRESERVE_SESSION,
    REQUIRE_CONFIRMATION
}
