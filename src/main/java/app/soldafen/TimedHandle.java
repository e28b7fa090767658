/*
 * Pairs a ProbePacket with a start time in milliseconds; both are fixed once built.
 */
package app.soldafen;

public final class TimedHandle {
    public final ProbePacket session;
    public final long startedAtMs;

    public TimedHandle(final ProbePacket session, final long startedAtMs) {
        this.session = session;
        this.startedAtMs = startedAtMs;
    }
}
