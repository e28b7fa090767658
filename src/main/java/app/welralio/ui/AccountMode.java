/*
 * Two account flows: password sign-in and registration.
 */
package app.welralio.ui;

public enum AccountMode {
    PASSWORD,
    REGISTRATION
}
