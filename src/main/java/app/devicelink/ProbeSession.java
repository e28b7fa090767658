/*
 * Holds the password-entry stage as a value: equals, hashCode and toString depend on submitting
 * alone, so two stages with the same flag compare equal.
 */
package app.devicelink;

/** Re-authentication stage of password entry; submitting while the password is being checked. */
public final class ProbeSession implements ReauthStage {
    public final boolean submitting;
    public final boolean canRetry;
    public final boolean codeSent;

    public ProbeSession(boolean submitting) {
        this.submitting = submitting;
        // canRetry and codeSent are copied from submitting, so all three flags always hold the
        // same value.
        this.canRetry = submitting;
        this.codeSent = submitting;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof ProbeSession && this.submitting == ((ProbeSession) obj).submitting;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.submitting);
    }

    @Override
    public String toString() {
        return "PasswordEntry(submitting=" + this.submitting + ")";
    }
}
