/*
 * Runs one VPN connect attempt, guarded by the activity's dispatch slot: run clears the slot only
 * if it still holds this task's fallback, and returns if anything else is there. If startup is
 * pending or a newer connection attempt exists, the fallback runs instead. Otherwise Android is
 * asked to start the VPN service. On success, session, gateway and region data go into
 * SessionState and the screen moves toward connecting. On failure the start failure is reported in
 * the background and the state is updated.
 */
package app.welralio.ui;

import android.content.Intent;

import app.billing.VpnIntents;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.android.control.AndroidConnectWorkflowResult;
import app.android.control.AuthSession;
import app.android.control.ConnectTimer;
import app.android.control.ConnectionEvent;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSupport;
import app.update.DispatchRunnable;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the VPN foreground service once the pending dispatch has been claimed. On success
 * the session details are stored and the connecting state is shown; if the service could
 * not be started the failure is reported and the session state is updated to match.
 */

public final class VpnStartTask implements Runnable {
    public final WelraLioMainActivity activity;
    /**
     * Its identity is the token expected in activity.dispatchSlot, and it also runs in place of a
     * claimed task that has turned stale.
     */
    public final DispatchRunnable fallback;
    /**
     * This snapshot of activity.connectionAttempt is taken when the task is created, so any later
     * attempt makes this task stale.
     */
    public final int generation;
    /**
     * Supplies gateway_id, gateway_display_name and vpn_session_id on success, and is copied for
     * the failure report.
     */
    public final JSONObject params;
    public final AuthSession listener;
    public final DeviceIdentity config;
    public final AndroidConnectWorkflowResult session;
    public final String sessionId;
    public VpnStartTask(WelraLioMainActivity activity, DispatchRunnable fallback, int generation,
                        JSONObject params, AuthSession listener, DeviceIdentity config,
                        AndroidConnectWorkflowResult session, String sessionId) {
        this.activity = activity;
        this.fallback = fallback;
        this.generation = generation;
        this.params = params;
        this.listener = listener;
        this.config = config;
        this.session = session;
        this.sessionId = sessionId;
    }
    @Override
    public void run() {
        WelraLioMainActivity activity = this.activity;
        DispatchRunnable fallback = this.fallback;
        int generation = this.generation;
        JSONObject params = this.params;
        AuthSession listener = this.listener;
        DeviceIdentity config = this.config;
        AndroidConnectWorkflowResult session = this.session;
        String sessionId = this.sessionId;
        AtomicReference slot = activity.dispatchSlot;
        // The loop ends either by swapping the slot from fallback to null, which claims the task,
        // or by returning when the slot holds anything else. Of several tasks sharing one
        // fallback, only one can win the swap.
        while (!slot.compareAndSet(fallback, null)) {
            if (slot.get() != fallback) return;
        }
        // Startup still running or a changed state version makes this task stale, so the fallback
        // runs instead once the slot has been claimed.
        if (!activity.startupPending && generation == activity.connectionAttempt) {
            boolean started;
            // Any Throwable from building the intent or starting the service sends the task down
            // the failure path rather than propagating.
            try {
                Intent intent = VpnIntents.buildConnectIntent(
                        WelraLioVpnService.Companion, activity, session.allowedApplicationPlan, params);
                activity.startForegroundService(intent);
                started = true;
            } catch (Throwable error) {
                started = false;
            }
            if (started) {
                // The connection gate is reset once the success path ends, even if it throws.
                try {
                ConnectTimer connectTimer = activity.connectTimer;
                if (connectTimer != null) {
                    connectTimer.logStage(ConnectionEvent.VPN_SERVICE_DISPATCHED);
                }
                 SessionState state = activity.state;
                 state.setAccessPlan(session);
                 state.setAllowedApplicationPlan(session.allowedApplicationPlan);
                 activity.loadTrafficStats(session.allowedApplicationPlan);
                 state.allowedApps = session.allowedApplicationPlan.allowedApplications;
                // optString returns an empty string, not null, for a missing key. Only values that
                // EntitlementSupport.isNonBlank accepts are stored; otherwise null is stored.
                String gatewayId = params.optString("gateway_id");
                state.setGatewayId(EntitlementSupport.isNonBlank(gatewayId) ? gatewayId : null);
                String gatewayDisplay = params.optString("gateway_display_name");
                Intrinsics.checkNotNull(gatewayDisplay);
                String displayName = StringsKt.isBlank(gatewayDisplay) ? null : gatewayDisplay;
                if (displayName == null) {
                    displayName = activity.state.getGatewayId();
                }
                String vpnSessionId = params.optString("vpn_session_id");
                 state.setVpnSessionId(EntitlementSupport.isNonBlank(vpnSessionId) ? vpnSessionId : null);
                 state.setErrorMessage(EntitlementSupport.isNonBlank(sessionId) ? sessionId : null);
                activity.applyRegionSelection(params, generation);
                activity.savePendingState();
                 // This is read before busy is cleared. While a notice is active, connect
                 // permission, tunnel evidence and the service verdict are left untouched.
                 boolean noticeActive = activity.hasActiveNotice();
                 state.setBusy(false);
                if (!noticeActive) {
                     state.setConnectAllowed(false);
                     state.setEvidenceState(TunnelState.STARTING);
                     state.setServiceConnection((VerificationVerdict) null);
                }
                 state.setDeviceLocale(LocalizedStrings.getString("Ждём подтверждения запуска VPN"));
                // Only the main screen switches to connecting, and any other screen stays as it
                // is.
                if (state.getScreen() == Screen.MAIN) {
                     state.setScreen(Screen.CONNECTING);
                }
                activity.refreshScreen();
                } finally {
                    activity.resetConnectionGate();
                }
                return;
            }
            activity.recordConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
            String deviceId = config.deviceID;
             MainActivityAction actionListener = new MainActivityAction(activity, 29);
            JSONObject paramsCopy;
            // Params is round-tripped through its JSON text so the background report gets its own
            // object. The checked JSONException is passed on unchecked by rethrow.
            try {
                paramsCopy = new JSONObject(params.toString());
            } catch (JSONException e) {
                throw rethrow(e);
            }
            activity.backgroundExecutor.execute(new SessionRunnable(activity, paramsCopy, "android_service_start_failed", listener, deviceId, actionListener));
             // keepBusy becomes true only when pending work was applied, connecting is allowed and
             // the verdict is verified. For example, an applied attempt with a null verdict gives
             // false.
             boolean tryApplied = activity.tryApplyPending();
             SessionState state = activity.state;
             boolean keepBusy = false;
            if (tryApplied) {
                if (state.isConnectAllowed()) {
                    VerificationVerdict serviceConnection = state.getServiceConnection();
                    if (serviceConnection != null ? serviceConnection.verified : false) {
                        keepBusy = true;
                    }
                }
            }
             state.setBusy(keepBusy);
            // When nothing pending was applied, connecting is disallowed, evidence is set to
            // FAILED and hidden is set. When it was applied, those two stay as they are and hidden
            // is cleared.
            if (!tryApplied) {
                 state.setConnectAllowed(false);
            }
            if (!tryApplied) {
                 state.setEvidenceState(TunnelState.FAILED);
            }
             state.setHidden(!tryApplied);
             // The message is set before recordRuntimeFailure so that call reads it back through
             // getDeviceLocale.
             state.setDeviceLocale(LocalizedStrings.getString("Android не удалось запустить VPN"));
            activity.recordRuntimeFailure("android_service_start_failed", activity.state.getDeviceLocale());
            activity.markDisconnectedIfIdle();
            activity.refreshScreen();
            return;
        }
        // Reached only after the slot was claimed by a task that is now stale, so the fallback
        // runs in its place.
        fallback.run();
    }

    /** Throws a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable escapes unwrapped. The RuntimeException
        // return type only lets callers write throw rethrow(e), since the method never returns
        // normally.
        throw (T) thrown;
    }
}
