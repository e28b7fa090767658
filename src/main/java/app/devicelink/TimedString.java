/*
 * Event value holding a generation number and a string that may be null.
 */
package app.devicelink;

public final class TimedString implements DeviceLinkEvent {
    public final long generation;
    public final String value;

    public TimedString(long generation, String value) {
        this.generation = generation;
        this.value = value;
    }
}
