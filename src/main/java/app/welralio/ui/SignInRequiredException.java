/*
 * Unchecked exception whose message is the localized sign-in prompt taken from LocalizedStrings.
 */
package app.welralio.ui;

public final class SignInRequiredException extends RuntimeException {
    public SignInRequiredException() {
        super(LocalizedStrings.getString("Войдите, чтобы продолжить."));
    }
}
