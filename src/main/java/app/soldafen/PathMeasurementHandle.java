/*
 * Wraps a QualityRun so it can be run on one thread and cancelled from another. runMeasurement
 * turns each exception it catches into a ProbeResult with a code and reason and closes the run on
 * every path. close records the reason, marks the run cancelled and closes its channels so a
 * blocked measurement fails and is then reported as cancelled.
 */
package app.soldafen;

import app.log.MessagingHelpers;

import java.io.IOException;

import javax.net.ssl.SSLException;

public final class PathMeasurementHandle {
    public final QualityRun session;

    public PathMeasurementHandle(QualityRun qualityRun) {
        this.session = qualityRun;
    }

    public final void close(String reason) {
        QualityRun qualityRun = this.session;
        // The reason is stored even when the run was already cancelled, so a later close
        // overwrites the reported reason.
        qualityRun.cancelReason = reason;
        // compareAndSet lets only the first close shut the channels; errors while closing are
        // swallowed.
        if (qualityRun.cancelled.compareAndSet(false, true)) {
            QualityDatagramChannel qualityDatagramChannel = qualityRun.datagramChannel;
            if (qualityDatagramChannel != null) {
                try {
                    qualityDatagramChannel.close();
                } catch (Throwable th) {
                    MessagingHelpers.toFailure(th);
                }
            }
            if (qualityRun.probeChannel != null) {
                try {
                    qualityRun.probeChannel.close();
                } catch (Throwable th2) {
                    MessagingHelpers.toFailure(th2);
                }
            }
        }
    }

    public final ProbeResult runMeasurement() {
        QualityRun qualityRun = this.session;
        try {
            return qualityRun.run();
        } catch (SoldaFenException e) {
            return qualityRun.buildOutcome(e.detail, e.reason, null, null);
        } catch (LengthExceededException e) {
            return qualityRun.buildOutcome("invalid", "invalid_response", null, null);
        } catch (SSLException e) {
            return qualityRun.buildOutcome("unavailable", "endpoint_unavailable", null, null);
        } catch (IOException e) {
            // An I/O error after close() is reported as cancelled with the stored reason;
            // otherwise the endpoint counts as unavailable.
            return qualityRun.cancelled.get() ? qualityRun.buildOutcome("cancelled", qualityRun.cancelReason, null, null) : qualityRun.buildOutcome("unavailable", "endpoint_unavailable", null, null);
        } catch (RuntimeException e) {
            return qualityRun.cancelled.get() ? qualityRun.buildOutcome("cancelled", qualityRun.cancelReason, null, null) : qualityRun.buildOutcome("invalid", "invalid_response", null, null);
        } finally {
            // Runs after a result is built on every path, including success.
            qualityRun.close();
        }
    }
}
