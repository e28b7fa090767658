package app.soldafen;

/**
 * Outcome of one quality run (QualityRun.buildOutcome): status and reason, the probe metrics and
 * classification (complete runs only), the download and upload transfers, the loaded RTT deltas
 * against the idle median, elapsed time, application bytes sent and whether the endpoint limited
 * the run.
 */
public final class ProbeResult {
    public final String status;
    public final String reason;
    public final LocalMetrics stats;
    public final Classification classification;
    public final TransferMeasurement primaryPath;
    public final TransferMeasurement secondaryPath;
    public final Double downloadMbps;
    public final Double uploadMbps;
    public final long durationMs;
    public final long bytesTransferred;
    public final boolean degraded;

    public ProbeResult(String status, String reason, LocalMetrics stats, Classification classification, TransferMeasurement primaryPath, TransferMeasurement secondaryPath, Double downloadMbps, Double uploadMbps, long durationMs, long bytesTransferred, boolean degraded) {
        this.status = status;
        this.reason = reason;
        this.stats = stats;
        this.classification = classification;
        this.primaryPath = primaryPath;
        this.secondaryPath = secondaryPath;
        this.downloadMbps = downloadMbps;
        this.uploadMbps = uploadMbps;
        this.durationMs = durationMs;
        this.bytesTransferred = bytesTransferred;
        this.degraded = degraded;
    }
}
