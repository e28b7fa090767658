/*
 * Applies the result of a VPN route verification to the main activity's session state. The result
 * is dropped unless it matches the activity's current retry index and session id, and connecting
 * is still allowed. It then updates the routing proof cached in GatewayFailureRecorder and stores
 * or removes a support observation in preferences. Next it branches on the verdict: verified hands
 * off to onConnectionVerified, failed marks the tunnel failed and asks the VPN service to recover,
 * and any other state sets a pending status and schedules a retry. The UI is refreshed only if the
 * retained state snapshot changed.
 */
package app.welralio.ui;

import android.content.Intent;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.android.control.AuthSession;
import app.android.control.ConnectionEvent;
import app.android.control.DeviceIdentity;
import app.android.control.GatewayFailureRecorder;
import app.android.control.RoutingProof;
import app.android.control.TenantContext;
import app.billing.VpnIntents;

import java.time.Instant;
import java.util.List;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class RouteVerificationTask2 implements Function0 {
    public final int observationGeneration;
    public final WelraLioMainActivity activity;
    public final String expectedVpnSessionId;
    public final VerificationVerdict verdict;
    public final List activeServerHostnames;
    public final String currentServerID;
    public final JSONObject healthReport;
    /**
     * This value is compared with GatewayFailureRecorder.lastRecordedAt, so a proof is cached only
     * if no failure has bumped that counter since the value was captured.
     */
    public final long activeSettingsGeneration;
    /**
     * Used for the retry only when activity.cachedSettings is null.
     */
    public final JSONObject fallbackRouteCheck;
    /**
     * Used for the retry only when activity.configJson is null.
     */
    public final JSONObject fallbackContext;

    public RouteVerificationTask2(int observationGeneration, WelraLioMainActivity activity, String expectedVpnSessionId,
            VerificationVerdict verdict, List activeServerHostnames, String currentServerID, JSONObject healthReport,
            long activeSettingsGeneration, JSONObject fallbackRouteCheck, JSONObject fallbackContext) {
        this.observationGeneration = observationGeneration;
        this.activity = activity;
        this.expectedVpnSessionId = expectedVpnSessionId;
        this.verdict = verdict;
        this.activeServerHostnames = activeServerHostnames;
        this.currentServerID = currentServerID;
        this.healthReport = healthReport;
        this.activeSettingsGeneration = activeSettingsGeneration;
        this.fallbackRouteCheck = fallbackRouteCheck;
        this.fallbackContext = fallbackContext;
    }

    @Override
    public final Object invoke() {
        try {
            int observationGeneration = this.observationGeneration;
            WelraLioMainActivity activity = this.activity;
            String sessionId = this.expectedVpnSessionId;
            VerificationVerdict verdict = this.verdict;
            List hostnames = this.activeServerHostnames;
            String serverId = this.currentServerID;
            JSONObject healthReport = this.healthReport;
            long settingsGeneration = this.activeSettingsGeneration;
            JSONObject fallbackRouteCheck = this.fallbackRouteCheck;
            JSONObject fallbackContext = this.fallbackContext;
            // Ignore results that belong to an older check or another VPN session
            if (observationGeneration == activity.retryIndex && Intrinsics.areEqual(activity.state.userId, sessionId)
                    && activity.state.isConnectAllowed) {
                // observation stays null unless an unverified verdict yields a route check. Its
                // value below decides whether the stored observation is written or removed.
                JSONObject observation = null;
                activity.cachedPage = null;
                // This snapshot is taken before any state changes. It is compared at the end to
                // decide whether refreshUi is needed.
                List previousState = activity.getRetainedState();
                SessionState state = activity.state;
                state.isRunning = false;
                state.username = null;
                state.serviceConnection = verdict;
                if (verdict.verified && hostnames != null && serverId != null) {
                    GatewayFailureRecorder recorder = GatewayFailureRecorder.INSTANCE;
                    String report = healthReport.toString();
                    // Locking the recorder singleton guards its static fields. The proof stores a
                    // copy of the hostnames made by toList, not the caller's list.
                    synchronized (recorder) {
                        if (GatewayFailureRecorder.lastRecordedAt == settingsGeneration) {
                            GatewayFailureRecorder.cachedProof = new RoutingProof(serverId, report, CollectionsKt.toList(hostnames));
                        }
                    }
                } else if (verdict.state.equals("failed")) {
                    // A failure clears the proof and increments lastRecordedAt. Any check that
                    // captured the old value can then no longer cache its proof. For example, a
                    // task that captured 7 sees 8 here and skips caching.
                    synchronized (GatewayFailureRecorder.INSTANCE) {
                        GatewayFailureRecorder.cachedProof = null;
                        GatewayFailureRecorder.lastRecordedAt += 1L;
                    }
                    activity.state.isVpnAllowed = false;
                }
                // If the session snapshot, the installation or the device id is missing, the
                // stored observation is neither written nor removed.
                AuthSession authSession = activity.state.snapshotCache;
                if (authSession != null) {
                    SessionState sessionState = activity.state;
                    DeviceIdentity deviceIdentity = sessionState.installation;
                    if (deviceIdentity != null) {
                        String deviceId = deviceIdentity.deviceID;
                        if (deviceId != null) {
                            List transportTypes = DiagnosticsReportBuilder.transportTypes;
                            TenantContext tenantContext = authSession.tenant;
                            String tenantId = tenantContext.tenantId;
                            String userId = tenantContext.userId;
                            String selectedProfileId = sessionState.phoneNumber;
                            Instant now = Instant.now();
                            // Only unverified verdicts build a report. A verified verdict leaves
                            // observation null, which removes any stored observation.
                            if (!verdict.verified) {
                                JSONObject routeCheck = DiagnosticsReportBuilder.buildReport(deviceId, verdict, null, null);
                                // buildReport can return null. In that case observation stays
                                // null, and the stored observation is removed as well.
                                if (routeCheck != null) {
                                    observation = LayoutHelper.jsonOfPair("tenant_id", tenantId, "user_id", userId)
                                            .put("device_id", deviceId).put("selected_profile_id", selectedProfileId)
                                            .put("captured_at", now.toString()).put("route_check", routeCheck);
                                }
                            }
                            if (observation == null) {
                                activity.getPreferencesStore().remove("support_verification_observation");
                            } else {
                                activity.getPreferencesStore().putJson("support_verification_observation", observation);
                            }
                        }
                    }
                }
                if (verdict.verified) {
                    activity.onConnectionVerified(verdict, sessionId);
                } else if (verdict.state.equals("failed")) {
                    activity.recordConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
                    // A hard failure resets the attempt counter to 0, whereas the
                    // awaiting-attestation path below sets it to the last index.
                    activity.failedAttemptCount = 0;
                    SessionState failedState = activity.state;
                    failedState.isBusy = false;
                    failedState.isConnectAllowed = false;
                    failedState.evidenceState = TunnelState.FAILED;
                    failedState.isHidden = false;
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    failedState.setDeviceLocale(LocalizedStrings.getString("Проверка VPN не пройдена. Ищем другой сервер"));
                    activity.clearConnectionProgress();
                    // The log call reuses the message just stored in state.deviceLocale, so the
                    // logged text matches the text shown.
                    activity.logConnectionFailure("android_route_verification_failed", activity.state.deviceLocale);
                    activity.uploadFailureReport("android_route_verification_failed");
                    VpnIntents companion = WelraLioVpnService.Companion;
                    // Ask the VPN service to recover this session on another server
                    Intent intent = new Intent(activity, WelraLioVpnService.class)
                            .setAction("app.welralio.android.vpn.RECOVER").putExtra("expected_vpn_session_id", sessionId)
                            .putExtra("recovery_reason_code", "android_route_verification_failed");
                    activity.startService(intent);
                } else {
                    SessionState pendingState = activity.state;
                    pendingState.isBusy = false;
                    // Expired and awaiting-attestation verdicts map to TUNNEL_ACTIVE_UNVERIFIED
                    // while connecting is allowed, and to DISCONNECTED otherwise. Every other
                    // state, such as inconclusive, maps to INCONCLUSIVE.
                    pendingState.evidenceState = !verdict.state.equals("expired") && !verdict.isAwaitingAttestation()
                            ? TunnelState.INCONCLUSIVE
                            : activity.state.isConnectAllowed ? TunnelState.TUNNEL_ACTIVE_UNVERIFIED : TunnelState.DISCONNECTED;
                    activity.state.isHidden = false;
                    // A failover notice built from the config takes priority. The state-specific
                    // fallback messages are used only when that notice is null.
                    String notice = activity.buildFailoverNotice(activity.configJson);
                    SessionState noticeState = activity.state;
                    if (notice == null) {
                        LocalizedStrings localizedStrings = LocalizedStrings.instance;
                        if (verdict.state.equals("expired")) {
                            notice = LocalizedStrings.getString("Предыдущая проверка устарела. Нужно проверить VPN заново");
                        } else if (verdict.state.equals("inconclusive")) {
                            notice = LocalizedStrings.getString("Проверка не подтвердила работу VPN");
                        } else if (verdict.isAwaitingAttestation()) {
                            notice = LocalizedStrings.getString("VPN запущен, но проверить его работу пока нельзя");
                        } else {
                            notice = LocalizedStrings.getString("VPN запущен. Проверка ещё идёт");
                        }
                    }
                    noticeState.setDeviceLocale(notice);
                    if (verdict.state.equals("expired")) {
                        activity.connectionState2 = null;
                    }
                    if (verdict.isAwaitingAttestation()) {
                        // failedAttemptCount is set to the last index of RETRY_DELAYS_MS. For
                        // example, with five delays it becomes 4.
                        long[] retryDelays = WelraLioMainActivity.RETRY_DELAYS_MS;
                        activity.failedAttemptCount = retryDelays.length - 1;
                    }
                    JSONObject cachedSettings = activity.cachedSettings;
                    // The activity's current settings and config take priority, with fallback to
                    // the values captured when the check began.
                    JSONObject settings = cachedSettings == null ? fallbackRouteCheck : cachedSettings;
                    JSONObject configJson = activity.configJson;
                    WelraLioMainActivity.scheduleRetry$default(activity, sessionId, settings,
                            configJson == null ? fallbackContext : configJson, false, verdict, 8);
                }
                // List equality compares the elements, so the UI is refreshed only when at least
                // one retained entry changed.
                if (!previousState.equals(activity.getRetainedState())) {
                    activity.refreshUi();
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Every throwable is rethrown unchanged. The throw keyword here is never reached,
            // because sneakyThrow always throws first.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
