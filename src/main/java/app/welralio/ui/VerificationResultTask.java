/*
 * Applies the outcome of one verification request, whose error is carried in error and result, to
 * the activity's session state as a Function0 returning Unit. It acts only if generation still
 * equals activity.retryIndex and the session still belongs to tag with connecting allowed. It then
 * clears three busy flags, may broadcast a terminal session error through the VPN service's
 * intents, picks an evidence state and message, redraws only if the retained state changed, and in
 * every such case schedules a retry.
 */
package app.welralio.ui;

import app.api.ApiException;
import app.android.control.EntitlementSupport;
import app.billing.SessionErrors;
import app.billing.VpnIntents;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class VerificationResultTask implements Function0 {
    public final int generation;
    public final WelraLioMainActivity activity;
    public final String tag;
    public final ApiException result;
    public final Exception error;
    public final boolean recovering;
    public final JSONObject details;
    public final JSONObject extras;

    public VerificationResultTask(int generation, WelraLioMainActivity activity, String tag, ApiException result, Exception error, boolean recovering, JSONObject details, JSONObject extras) {
        this.generation = generation;
        this.activity = activity;
        this.tag = tag;
        this.result = result;
        this.error = error;
        this.recovering = recovering;
        this.details = details;
        this.extras = extras;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        int pendingRequestCode = activity.retryIndex;
        // Results of a superseded verification run are ignored.
        if (generation == pendingRequestCode) {
            SessionState state = activity.state;
            String userId = state.userId;
            String tag = this.tag;
            // A result for another user, or one arriving while connecting is not allowed, is
            // dropped without touching state or scheduling a retry.
            if (Intrinsics.areEqual(userId, tag) && state.isConnectAllowed) {
                activity.cachedPage = null;
                // Taken before any field changes so the comparison below can tell whether a redraw
                // is needed.
                List retainedState = activity.getRetainedState();
                state.isRunning = false;
                state.isBusy = false;
                state.isHidden = false;
                ApiException apiError = this.result;
                if (apiError != null) {
                    // Only a terminal API error is broadcast; a null result or a non-terminal
                    // error skips it.
                    if (SessionErrors.isTerminal(apiError)) {
                        VpnIntents vpnIntents = WelraLioVpnService.Companion;
                        VpnIntents.sendSessionBroadcast(activity, tag, true);
                    }
                }
                Exception failure = this.error;
                boolean transientFailure = EntitlementSupport.isTransientHttpFailure(failure);
                boolean recovering = this.recovering;
                // Three outcomes: a transient failure with local egress for tag gives
                // LOCAL_EGRESS_DURING_VERIFICATION_OUTAGE; a transient failure without it, while
                // recovering with zero failed attempts, gives RECOVERING; anything else, including
                // any non-transient failure, gives INCONCLUSIVE.
                if (transientFailure && activity.hasLocalEgress(tag)) {
                    state.evidenceState = TunnelState.LOCAL_EGRESS_DURING_VERIFICATION_OUTAGE;
                    state.username = null;
                    LocalizedStrings strings = LocalizedStrings.instance;
                    state.setDeviceLocale(LocalizedStrings.getString("VPN запущен. Обновляем результат проверки"));
                } else if (recovering && activity.failedAttemptCount == 0 && EntitlementSupport.isTransientHttpFailure(failure)) {
                    state.evidenceState = TunnelState.RECOVERING;
                    state.username = null;
                    LocalizedStrings strings = LocalizedStrings.instance;
                    state.setDeviceLocale(LocalizedStrings.getString("Соединение восстановлено. Проверяем работу VPN заново"));
                } else {
                    state.evidenceState = TunnelState.INCONCLUSIVE;
                    LocalizedStrings strings = LocalizedStrings.instance;
                    // Only this branch sets username to a message; the other two clear it.
                    state.username = LocalizedStrings.getString("Сервис проверки VPN временно недоступен");
                    String failoverNotice = activity.buildFailoverNotice(activity.configJson);
                    // A failover notice built from configJson takes precedence over the generic
                    // message when it is non-null.
                    state.setDeviceLocale(failoverNotice == null ? LocalizedStrings.getString("VPN запущен. Результат проверки недоступен") : failoverNotice);
                }
                // Skips refreshScreen when the changes above left the retained state equal to the
                // snapshot.
                if (!retainedState.equals(activity.getRetainedState())) {
                    activity.refreshScreen();
                }
                // Runs whenever the guards pass, with the original details, extras and recovering
                // flag.
                WelraLioMainActivity.scheduleRetry(activity, tag, this.details, this.extras, recovering, null, 16);
            }
        }
        return Unit.INSTANCE;
    }
}
