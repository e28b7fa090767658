/*
 * Immutable snapshot of an APK download: phase, bytes so far, total bytes, an optional reason code
 * and a failure kind. The shorter constructors fill defaults of 0 downloaded, -1 total, a null
 * reason and NONE failure. getPercent derives a 0–100 value only when the total is positive.
 * isActive groups the pending, running and paused phases. equals and hashCode compare all five
 * fields.
 */
package app.update;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class DownloadState2 {
    public final DownloadState phase;
    public final long downloadedBytes;
    public final long totalBytes;
    public final Integer reason;
    public final InstallErrorKind failure;

    public DownloadState2(DownloadState phase, long downloadedBytes, long totalBytes, Integer reason, InstallErrorKind failure) {
        // A null failure is rejected here, so failure is never null afterwards.
        Intrinsics.checkNotNullParameter(failure, "failure");
        this.phase = phase;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.reason = reason;
        this.failure = failure;
    }

    // Set bits in defaults replace the matching arguments with their default values.
    public DownloadState2(DownloadState phase, long downloadedBytes, long totalBytes, InstallErrorKind failure, int defaults) {
        // Bit 2 zeroes downloadedBytes, bit 4 sets totalBytes to -1 and bit 0x10 sets failure to
        // NONE. The reason is null whatever the flags. For example, defaults 6 gives (phase, 0,
        // -1, null, failure).
        this(phase, (defaults & 2) != 0 ? 0L : downloadedBytes, (defaults & 4) != 0 ? -1L : totalBytes, null,
                (defaults & 0x10) != 0 ? InstallErrorKind.NONE : failure);
    }

    public DownloadState2(DownloadState phase) {
        this(phase, 0L, -1L, null, InstallErrorKind.NONE);
    }

    public DownloadState2(DownloadState phase, long downloadedBytes, long totalBytes, InstallErrorKind failure) {
        this(phase, downloadedBytes, totalBytes, null, failure);
    }

    public final DownloadState getState() {
        return this.phase;
    }

    public final long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public final long getTotalBytes() {
        return this.totalBytes;
    }

    public final Integer getPercent() {
        // A total of zero or less counts as unknown, so the percent is null.
        Long total = totalBytes <= 0L ? null : totalBytes;
        Integer percent;
        if (total != null) {
            long totalValue = total;
            // Clamping into 0..total caps overshoot. For example, 1200 of 1000 bytes gives 100,
            // not 120.
            long downloaded = RangesKt.coerceIn(downloadedBytes, 0L, totalValue);
            double fraction = (double) downloaded / (double) totalValue;
            // The cast truncates: 999 of 1000 gives 99.9, which becomes 99.
            percent = (int) (fraction * (double) 100);
            percent = RangesKt.coerceIn((int) percent, 0, 100);
        } else {
            percent = null;
        }
        return percent;
    }

    public final boolean isActive() {
        // Only these three phases count as active. Every other phase, FAILED included, does not.
        return this.phase == DownloadState.PENDING || this.phase == DownloadState.RUNNING || this.phase == DownloadState.PAUSED;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DownloadState2)) {
            return false;
        } else {
            DownloadState2 state = (DownloadState2) other;
            if (this.phase != state.phase) {
                return false;
            } else if (this.downloadedBytes != state.downloadedBytes) {
                return false;
            } else if (this.totalBytes != state.totalBytes) {
                return false;
            } else if (!Intrinsics.areEqual(this.reason, state.reason)) {
                return false;
            } else {
                return this.failure == state.failure;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = this.phase.hashCode() * 31;
        result = CommonUtils.hashWithLong(this.downloadedBytes, result, 31);
        result = CommonUtils.hashWithLong(this.totalBytes, result, 31);
        Integer reason = this.reason;
        // A null reason adds 0 before the running hash is multiplied by 31.
        int withReason = (result + (reason == null ? 0 : reason.hashCode())) * 31;
        return this.failure.hashCode() + withReason;
    }

    @Override
    public final String toString() {
        return "ApkUpdateDownloadState(phase=" + this.phase + ", downloadedBytes=" + this.downloadedBytes + ", totalBytes=" + this.totalBytes + ", reason=" + this.reason + ", failure=" + this.failure + ")";
    }
}
