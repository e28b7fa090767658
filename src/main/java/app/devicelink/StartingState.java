/*
 * Reauthentication stage for a method that is being started, holding its AuthMethod. Two stages
 * are equal when their methods are the same reference, and hashCode and toString use only that
 * method.
 */
package app.devicelink;

public final class StartingState implements ReauthStage {
    public final AuthMethod method;

    public StartingState(AuthMethod authMethod) {
        this.method = authMethod;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StartingState)) {
            return false;
        }
        return this.method == ((StartingState) obj).method;
    }

    public final int hashCode() {
        return this.method.hashCode();
    }

    public final String toString() {
        return "Starting(method=" + this.method + ")";
    }
}
