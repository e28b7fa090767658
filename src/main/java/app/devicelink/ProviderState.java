/*
 * Reauthentication stage that holds the chosen AuthMethod. Equality compares the method by
 * reference with ==, the hash comes from the method, and toString shows it.
 */
package app.devicelink;

public final class ProviderState implements ReauthStage {
    public final AuthMethod method;

    public ProviderState(AuthMethod authMethod) {
        this.method = authMethod;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProviderState)) {
            return false;
        }
        return this.method == ((ProviderState) obj).method;
    }

    public final int hashCode() {
        return this.method.hashCode();
    }

    public final String toString() {
        return "Provider(method=" + this.method + ")";
    }
}
