/*
 * Distinguishes the email credential from the password credential.
 */
package app.welralio.ui;

public enum CredentialKind  {
    EMAIL,
    PASSWORD
}
