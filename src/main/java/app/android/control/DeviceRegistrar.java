/*
 * Registers this install with the gateway service and turns the reply into a DeviceIdentity. The
 * install id is sent only as its SHA-256 hex digest, along with platform, OS and app details. A
 * capability object is also sent, partly filled from the default GatewayFailureRecorder policy.
 * The reply is read leniently: most fields have a fallback key or a default, but a missing device
 * id makes the call throw IllegalStateException.
 */
package app.android.control;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.GatewayApi;
import app.api.VpnSessionApi;
import app.soldafen.QualityCapabilities;
import app.welralio.ui.LayoutHelper;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceRegistrar {

    public final GatewayApi api;

    public DeviceRegistrar(GatewayApi api) {
        Intrinsics.checkNotNullParameter(api, "api");
        this.api = api;
    }

    /**
     * installID and osVersion must not be null. correlationContext is dereferenced, so it must not
     * be null either. The raw installID is kept only in the returned DeviceIdentity.
     */
    public final DeviceIdentity register(String installID, String deviceName, String osVersion, CorrelationContext correlationContext) {
        try {
            Intrinsics.checkNotNullParameter(installID, "installID");
            Intrinsics.checkNotNullParameter(osVersion, "osVersion");
            String installIdHash = HexDigest.sha256Hex(installID);
            // The report's safeDetails become the safe_details object inside capability. Its
            // soldaFenVersions and qualityAdapterProtocols become the two arrays next to it.
            DeviceCapabilityReport capabilityReport = GatewayFailureRecorder.createDefaultPolicy();
            VpnSessionApi sessionApi = this.api.manifestApi;
            JSONObject requestBody = LayoutHelper.jsonOfPair("client_device_id", installIdHash, "platform", "android").put("os_version", osVersion).put("app_version", "1.4.25").put("device_name", deviceName);
            JSONObject capability = new JSONObject().put("capability_version", 8).put("supports_exact_app_routing", true).put("supports_packet_tunnel", true).put("supports_managed_ios", false).put("supports_udp", true).put("supports_browser_capture", true).put("supports_local_dns_map", true).put("safe_details", new JSONObject((Map) capabilityReport.safeDetails)).put("path_quality_versions", new JSONArray(capabilityReport.soldaFenVersions)).put("quality_adapter_protocols", new JSONArray(capabilityReport.qualityAdapterProtocols)).put("quality_udp_supported", true);
            Intrinsics.checkNotNullExpressionValue(capability, "put(...)");
            // org.json put returns the same object, so registration and requestBody are one
            // JSONObject holding capability and safe_metadata.
            JSONObject registration = requestBody.put("capability", capability).put("requested_tenant_authorization", true).put("safe_metadata", LayoutHelper.jsonOfPair("install_id_hash", installIdHash, "platform_truth", "exact_app_routing").put("capability_contract", "android-selective-routing-v1"));
            Intrinsics.checkNotNullExpressionValue(registration, "put(...)");
            sessionApi.getClass();
            // The request carries the correlation context relabelled with operation
            // device_register, and the reply body comes back as a JSONObject.
            JSONObject response = ApiClient.requestWithDefaults$default(sessionApi.http, "POST", sessionApi.baseUrl, "/v1/devices/register", registration, correlationContext.withOperation("device_register"), null, null, 448);
            Intrinsics.checkNotNullParameter(response, "response");
            // The device id is read from device_id first, then from deviceID. A value that fails
            // EntitlementSupport.isPlainText counts as absent.
            String deviceId = response.optString("device_id");
            if (!EntitlementSupport.isPlainText(deviceId)) {
                deviceId = null;
            }
            if (deviceId == null) {
                deviceId = response.optString("deviceID");
                if (!EntitlementSupport.isPlainText(deviceId)) {
                    deviceId = null;
                }
            }
            if (deviceId == null) {
                throw new IllegalStateException("Android device registration response is missing its device identity");
            }
            // Authorization status falls back from tenant_authorization_status to status, and
            // finally to pending_approval, so it is never null.
            String authorizationStatus = response.optString("tenant_authorization_status");
            if (!EntitlementSupport.isPlainText(authorizationStatus)) {
                authorizationStatus = null;
            }
            if (authorizationStatus == null) {
                authorizationStatus = response.optString("status");
                if (!EntitlementSupport.isPlainText(authorizationStatus)) {
                    authorizationStatus = null;
                }
                if (authorizationStatus == null) {
                    authorizationStatus = "pending_approval";
                }
            }
            String routingTag = QualityCapabilities.routingTag(QualityCapabilities.supportsSoldaFen(response));
            String authorizationReason = response.optString("authorization_reason");
            if (!EntitlementSupport.isPlainText(authorizationReason)) {
                authorizationReason = null;
            }
            // optInt defaults to -1, so a missing or negative count becomes null. For example,
            // max_devices 5 gives 5, and no max_devices gives null.
            int maxDevicesValue = response.optInt("max_devices", -1);
            Integer maxDevices = maxDevicesValue < 0 ? null : Integer.valueOf(maxDevicesValue);
            int activeDeviceCountValue = response.optInt("active_device_count", -1);
            return new DeviceIdentity(installID, installIdHash, deviceId, authorizationStatus, routingTag, authorizationReason, maxDevices, activeDeviceCountValue >= 0 ? Integer.valueOf(activeDeviceCountValue) : null);
        } catch (Throwable thrown) {
            // The caught throwable propagates unchanged, including the IllegalStateException above
            // and any JSONException raised while building the request.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails. The RuntimeException return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
