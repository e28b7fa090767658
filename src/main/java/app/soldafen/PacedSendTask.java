/*
 * Background loop that sends up to probeCount probes, numbered from firstSequence, on a fixed 200
 * ms schedule. It calls sendProbe under the sentProbes lock that the receive paths also take, and
 * it stops as soon as running goes false or the run is cancelled.
 */
package app.soldafen;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PacedSendTask implements Runnable {
    public final QualityRun qualityRun;
    public final AtomicBoolean running;
    public final int probeCount;
    public final QualityDatagramChannel channel;
    public final PacketTracker tracker;
    public final int firstSequence;

    public PacedSendTask(
        final QualityRun qualityRun,
        final AtomicBoolean running,
        final int probeCount,
        final QualityDatagramChannel channel,
        final PacketTracker tracker,
        final int firstSequence
    ) {
        this.qualityRun = qualityRun;
        this.running = running;
        this.probeCount = probeCount;
        this.channel = channel;
        this.tracker = tracker;
        this.firstSequence = firstSequence;
    }

    @Override
    public final void run() {
        try {
            long nextProbeAt = this.qualityRun.clock.nowMicros();
            int count = 0;
            while (this.running.get() && count < this.probeCount && !this.qualityRun.cancelled.get()) {
                final long currentTime = this.qualityRun.clock.nowMicros();
                if (currentTime < nextProbeAt) {
                    // Sleeps in slices of 1 to 20 ms so a stop is noticed within about 20 ms; 5000
                    // µs left gives 5 ms, while 400 µs gives 0 and is raised to 1 ms.
                    long delay = (nextProbeAt - currentTime) / 1000L;
                    long sleepMs = Math.min(delay, 20L);
                    if (sleepMs < 1L) {
                        sleepMs = 1L;
                    }
                    Thread.sleep(sleepMs);
                } else {
                    final Object lock = this.qualityRun.sentProbes;
                    synchronized (lock) {
                        this.qualityRun.sendProbe(this.channel, this.tracker, this.firstSequence + count);
                    }
                    count += 1;
                    // The schedule advances from the previous slot, not from the actual send time,
                    // so after a late send the overdue probes go out back to back with no sleep.
                    nextProbeAt += 200000L;
                }
            }
        } catch (Throwable ignored) {
            // Interruption or a failed send ends the task quietly.
        }
    }
}
