/*
 * Per-read callback for a timed receive check. Each call stamps the slice with the run clock in
 * microseconds and updates timing state that lives in Ref cells and the reads list. It then checks
 * the bytes against the expected payload stream and clears expected.pending on any mismatch. When
 * a channel is present it also lets the run process received probes under the sentProbes lock, and
 * it throws DeadlineExceededException once 7 seconds have passed since startedAt.
 */
package app.soldafen;

import app.access.DeadlineCallback;
import app.tunnel.vpn.ThrowableUtils;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

public final class ChunkUploadStep implements Function3 {
    public final QualityRun qualityRun;
    public final Ref.ObjectRef<Long> firstReadAt;
    public final Ref.ObjectRef<Long> lastReadAt;
    public final ArrayList reads;
    public final DeadlineCallback expected;
    public final QualityDatagramChannel channel;
    public final long startedAt;
    /**
     * Largest gap in microseconds between consecutive reads; this callback only ever raises it,
     * through Math.max.
     */
    public final Ref.LongRef maxGap;

    public ChunkUploadStep(final QualityRun qualityRun, final Ref.ObjectRef<Long> firstReadAt, final Ref.ObjectRef<Long> lastReadAt, final ArrayList reads, final DeadlineCallback expected, final QualityDatagramChannel channel, final long startedAt, final Ref.LongRef maxGap) {
        this.qualityRun = qualityRun;
        this.firstReadAt = firstReadAt;
        this.lastReadAt = lastReadAt;
        this.reads = reads;
        this.expected = expected;
        this.channel = channel;
        this.startedAt = startedAt;
        this.maxGap = maxGap;
    }

    @Override
    public final Object invoke(final Object rawBuffer, final Object rawOffset, final Object rawLength) {
        byte[] buffer = (byte[]) rawBuffer;
        int offset = (Integer) rawOffset;
        Integer length = (Integer) rawLength;
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        final long now = this.qualityRun.clock.nowMicros();
        // The first read only sets firstReadAt; gaps are measured from the second read on, against
        // lastReadAt.
        if (this.firstReadAt.element == null) {
            this.firstReadAt.element = now;
        } else {
            final Long previous = this.lastReadAt.element;
            if (previous != null) {
                this.maxGap.element = Math.max(this.maxGap.element, now - previous.longValue());
            }
        }
        this.lastReadAt.element = now;
        this.reads.add(new Pair<>(now, length));
        int remainingLength = length;
        // Compare the received bytes with the expected payload, chunk by chunk
        while (remainingLength > 0) {
            // Example: a 40000-byte read is checked as 16384, 16384 and 7232 bytes, advancing
            // offset and the expected position by each size.
            int chunkSize = Math.min(16384, remainingLength);
            // expected.deadlineMillis serves here as the running byte position in the expected
            // stream, so each chunk is generated at the offset already checked.
            final byte[] expectedChunk = ThrowableUtils.payloadChunk((byte[]) this.expected.callback, 1, this.expected.deadlineMillis, chunkSize);
            for (int checkedIndex = 0; checkedIndex < chunkSize; checkedIndex++) {
                if (expectedChunk[checkedIndex] != buffer[offset + checkedIndex]) {
                    // A mismatch only clears the flag; checking and position updates go on so
                    // later reads stay aligned with the stream.
                    this.expected.pending = false;
                }
            }
            DeadlineCallback expectedDownload = this.expected;
            expectedDownload.deadlineMillis += chunkSize;
            remainingLength -= chunkSize;
            offset += chunkSize;
        }
        if (this.channel != null) {
            final Object lock = this.qualityRun.sentProbes;
            synchronized (lock) {
                this.qualityRun.processReceived();
            }
        }
        // Give up once the transfer has run for 7 seconds
        if (now - this.startedAt >= 7000000L) {
            throw new DeadlineExceededException();
        }
        return Unit.INSTANCE;
    }
}
