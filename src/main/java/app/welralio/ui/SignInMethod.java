/*
 * Sign-in options: password, a Telegram account or a Google account.
 */
package app.welralio.ui;

public enum SignInMethod {
    PASSWORD,
    TELEGRAM,
    GOOGLE
}
