/*
 * Removes a registered device from the account. A kind-0 instance does no work and returns a
 * kind-1 copy over the same task, activity and device. Invoking a kind-1 instance runs the
 * optional task, tries to unregister the device's push token, then sends an HTTP DELETE for the
 * device and returns that request's result.
 */
package app.welralio.ui;

import app.access.BackgroundTask;
import app.android.control.CorrelationContext;
import app.api.ApiClient;
import app.api.AuthApi;
import app.api.VpnSessionApi;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import kotlin.jvm.functions.Function0;
import util.AndroidUpdateUtils;

import java.util.concurrent.atomic.AtomicLong;

public final class DeviceRemover implements Function0 {
    /**
     * Selects what invoke does: 0 returns a deferred remover, and any other value performs the
     * deletion.
     */
    public final int kind;
    /**
     * Runs before any network call; when null it is skipped.
     */
    public final BackgroundTask onDeleted;
    public final WelraLioMainActivity activity;
    public final RegisteredDeviceRecord device;

    public DeviceRemover(BackgroundTask task, WelraLioMainActivity activity, RegisteredDeviceRecord device, int kind) {
        this.kind = kind;
        this.onDeleted = task;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final Object invoke() {
        BackgroundTask task = this.onDeleted;
        RegisteredDeviceRecord record = this.device;
        switch (this.kind) {
            case 0:
                AtomicLong requestCounter = WelraLioMainActivity.nextRequestId;
                // Sends no request here; the returned remover performs the deletion when it is
                // invoked.
                return new DeviceRemover(task, this.activity, record, 1);
            default:
                WelraLioMainActivity welraLioMainActivity = this.activity;
                String deviceId = record.id;
                AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                if (task != null) {
                    task.invoke();
                }
                // A failure while unregistering the push token is caught and passed to
                // MessagingHelpers.toFailure, so the DELETE below still goes out.
                try {
                    AuthApi.unregisterPushToken(welraLioMainActivity.getDependencies().authApi, deviceId, null, 6);
                } catch (Throwable error) {
                    MessagingHelpers.toFailure(error);
                }
                VpnSessionApi vpnSessionApi = welraLioMainActivity.getDependencies().vpnSessionApi;
                CorrelationContext correlationContext = new CorrelationContext(7, null, null);
                // The id goes through encodeUriComponent before it is appended to the path, and
                // the request's result becomes invoke's return value.
                return ApiClient.requestWithDefaults(vpnSessionApi.http, "DELETE", vpnSessionApi.baseUrl, "/v1/devices/".concat(AndroidUpdateUtils.encodeUriComponent(deviceId)), null, correlationContext, null, null, 456);
        }
    }
}
