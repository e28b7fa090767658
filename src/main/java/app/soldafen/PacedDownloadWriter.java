/*
 * Pushes totalBytes of a generated payload stream into a sink in chunks of up to 16384 bytes,
 * pacing writes against the run clock and stopping early after 4 seconds. When a channel is given,
 * each write is followed by processing received probes under the sentProbes lock.
 */
package app.soldafen;

import app.tunnel.vpn.ThrowableUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PacedDownloadWriter implements Function1 {
    public final QualityRun qualityRun;
    public final long totalBytes;
    public final byte[] payload;
    public final QualityDatagramChannel channel;

    public PacedDownloadWriter(final QualityRun qualityRun, final long totalBytes, final byte[] payload, final QualityDatagramChannel channel) {
        this.qualityRun = qualityRun;
        this.totalBytes = totalBytes;
        this.payload = payload;
        this.channel = channel;
    }

    @Override
    public final Object invoke(final Object rawSink) {
        final var sink = (Function1) rawSink;
        Intrinsics.checkNotNullParameter(sink, "sink");
        final long start = this.qualityRun.clock.nowMicros();
        long sent = 0L;
        // Write at a fixed pace and stop after 4 seconds
        while (sent < this.totalBytes) {
            // Byte n may go out no earlier than start + n/0.25 µs, that is 250,000 bytes per
            // second; the second chunk waits until 65,536 µs after start.
            this.qualityRun.waitUntil((long) ((double) sent / 0.25) + start);
            // If waiting is punctual, a large totalBytes is cut off after 62 chunks, 1,015,808
            // bytes, because the next slot falls at 4,063,232 µs.
            if (this.qualityRun.clock.nowMicros() - start >= 4000000L) {
                break;
            }
            final int chunkSize = (int) Math.min(16384L, this.totalBytes - sent);
            sink.invoke(ThrowableUtils.payloadChunk(this.payload, 2, sent, chunkSize));
            sent += (long) chunkSize;
            if (this.channel != null) {
                final Object lock = this.qualityRun.sentProbes;
                synchronized (lock) {
                    this.qualityRun.processReceived();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
