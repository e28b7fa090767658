/*
 * Event value with a generation number, a payload string and an auth method; none are
 * null-checked.
 */
package app.devicelink;

public final class TimedPayload implements DeviceLinkEvent {
    public final long generation;
    public final String payload;
    public final AuthMethod authMethod;

    public TimedPayload(long generation, String payload, AuthMethod authMethod) {
        this.generation = generation;
        this.payload = payload;
        this.authMethod = authMethod;
    }
}
