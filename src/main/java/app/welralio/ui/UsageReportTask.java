/*
 * Sends one usage report for a tunnel and always tells the UI how it went. invoke builds a JSON
 * body with the device, sequence, byte counts and a client timestamp, and calls
 * vpnSessionApi.reportUsage with a correlation ID built from tunnel name and sequence. Whether
 * that call succeeds or throws, the finally block posts an ActivationTask to the main thread
 * carrying the success flag and byte counts.
 */
package app.welralio.ui;

import app.android.control.CorrelationContext;
import app.welralio.android.WelraLioMainActivity;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class UsageReportTask implements Function0 {
    public final String deviceId;
    public final int reportSequence;
    public final long bytesRoutedUp;
    public final long bytesRoutedDown;
    /**
     * Null when no duration was observed. The field is then left out of the report.
     */
    public final Long durationSeconds;
    public final WelraLioMainActivity activity;
    public final String tunnelName;

    public UsageReportTask(String deviceId, int reportSequence, long bytesRoutedUp, long bytesRoutedDown,
            Long durationSeconds, WelraLioMainActivity activity, String tunnelName) {
        this.deviceId = deviceId;
        this.reportSequence = reportSequence;
        this.bytesRoutedUp = bytesRoutedUp;
        this.bytesRoutedDown = bytesRoutedDown;
        this.durationSeconds = durationSeconds;
        this.activity = activity;
        this.tunnelName = tunnelName;
    }

    @Override
    public final Object invoke() {
        String localDeviceId = this.deviceId;
        int localReportSequence = this.reportSequence;
        long localBytesRoutedUp = this.bytesRoutedUp;
        long localBytesRoutedDown = this.bytesRoutedDown;
        WelraLioMainActivity localActivity = this.activity;
        String localTunnelName = this.tunnelName;
        AtomicLong counter = WelraLioMainActivity.sharedCounter;

        // Create mutable boolean for success tracking
        Ref.BooleanRef activationState = new Ref.BooleanRef();

        try {
            JSONObject payload = new JSONObject()
                    .put("device_id", localDeviceId)
                    .put("report_sequence", localReportSequence)
                    .put("bytes_routed_up", localBytesRoutedUp)
                    .put("bytes_routed_down", localBytesRoutedDown)
                    .put("bytes_routed_total", localBytesRoutedDown + localBytesRoutedUp)
                    .put("client_timestamp", Instant.now().toString());

            Long localDuration = this.durationSeconds;
            if (localDuration != null) {
                payload.put("duration_seconds_observed", localDuration.longValue());
            }

            localActivity.getDependencies().vpnSessionApi.reportUsage(
                    localTunnelName,
                    payload,
                    new CorrelationContext(3, null, "android_usage_" + localTunnelName + "_" + localReportSequence));

            // Set only after reportUsage returns without throwing, so the flag stays false on any
            // failure.
            activationState.element = true;
        } catch (Exception ignored) {
            // Ignore errors
        } finally {
            // Update finished state
            localActivity.postOnMain(new ActivationTask(activationState, localActivity, localTunnelName, localBytesRoutedDown, localBytesRoutedUp));
        }
        return Unit.INSTANCE;
    }
}
