package app.soldafen;

import java.util.List;

/**
 * One loaded transfer of a quality run (download or upload): bytes moved, how long it took, the
 * bytes of each full one-second window and why it stopped. targetBps is the rate in bits per
 * second a window must reach to count as holding the target.
 */
public final class TransferMeasurement {
    public final String phase;
    public final long targetBps;
    public final Long receivedBytes;
    public final Long durationUs;
    public final List<Long> fullWindows;
    public final Long longestGapUs;
    public final String termination;
    public final Long timeToFirstByteUs;

    public TransferMeasurement(String phase, long targetBps, Long receivedBytes, Long durationUs, List<Long> fullWindows, Long longestGapUs, String termination, Long timeToFirstByteUs) {
        this.phase = phase;
        this.targetBps = targetBps;
        this.receivedBytes = receivedBytes;
        this.durationUs = durationUs;
        this.fullWindows = fullWindows;
        this.longestGapUs = longestGapUs;
        this.termination = termination;
        this.timeToFirstByteUs = timeToFirstByteUs;
    }

    /** Bits per second over the whole transfer, or null without bytes or a positive duration. */
    public final Long goodputBps() {
        if (this.receivedBytes == null || this.durationUs == null || this.durationUs <= 0L) {
            return null;
        }
        return this.receivedBytes * 8L * 1_000_000L / this.durationUs;
    }

    public static int countWindowsBelowTarget(TransferMeasurement measurement) {
        int below = 0;
        for (Long bytes : measurement.fullWindows) {
            if (bytes * 8L < measurement.targetBps) {
                below++;
            }
        }
        return below;
    }

    /** Null without a full window; otherwise true when no full window fell below the target. */
    public final Boolean heldTarget() {
        if (this.fullWindows.isEmpty()) {
            return null;
        }
        return countWindowsBelowTarget(this) == 0;
    }

    public final Boolean targetReached() {
        return heldTarget();
    }
}
