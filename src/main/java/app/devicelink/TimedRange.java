/*
 * Event value holding a generation number and a second long value.
 */
package app.devicelink;

public final class TimedRange implements DeviceLinkEvent {
    public final long generation;
    public final long value;

    public TimedRange(long generation, long value) {
        this.generation = generation;
        this.value = value;
    }
}
