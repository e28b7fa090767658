/*
 * Pairs a millisecond timestamp with a byte array that is kept by reference, not copied.
 */
package app.soldafen;

public final class TimedPayload {
    public final long timestampMs;
    public final byte[] data;

    public TimedPayload(final long timestampMs, final byte[] data) {
        this.timestampMs = timestampMs;
        this.data = data;
    }
}
