/*
 * Holds the stage that waits for a provider's token as a value keyed by its AuthMethod: equals,
 * hashCode and toString use method alone.
 */
package app.devicelink;

/** Re-authentication stage that waits for the identity provider's (Google, Telegram) token. */
public final class ProviderVerification implements ReauthStage {
    public final AuthMethod method;
    public final AuthMethod provider;

    public ProviderVerification(AuthMethod method) {
        this.method = method;
        // provider always refers to the same AuthMethod as method.
        this.provider = method;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof ProviderVerification && this.method == ((ProviderVerification) obj).method;
    }

    @Override
    public int hashCode() {
        // An enum's hashCode is identity-based, which matches the == comparison in equals.
        return this.method.hashCode();
    }

    @Override
    public String toString() {
        return "ProviderVerification(method=" + this.method + ")";
    }
}
