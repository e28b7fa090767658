/*
 * Handles the result of a session presence check for the VPN service, under the service lock.
 * Results from an older presence generation are dropped. For the current generation, the task
 * records a reported local path qualification and asks again soon when a terminal state is
 * unconfirmed. It tears down or restarts the session on a FreshAuthorityException and queues a
 * settings retry while the agent runs. It ends the session when a failure shows that access was
 * revoked.
 */
package app.billing;

import android.os.SystemClock;
import android.util.Log;

import app.api.ApiException;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;

import java.util.Set;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

public final class SessionOutcomeTask implements Runnable {
    public final WelraLioVpnService service;
    public final int generation;
    public final String sessionId;
    public final boolean persistent;
    public final Object cause;
    /**
     * The network epoch the check started under. A mismatch with service.networkEpoch blocks both
     * the qualification flag and the settings retry.
     */
    public final int epoch;
    public final JSONObject params;

    public SessionOutcomeTask(WelraLioVpnService service, int generation, String sessionId, boolean persistent, Object cause, int epoch, JSONObject params) {
        this.service = service;
        this.generation = generation;
        this.sessionId = sessionId;
        this.persistent = persistent;
        this.cause = cause;
        this.epoch = epoch;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            WelraLioVpnService service = this.service;
            int generation = this.generation;
            String sessionId = this.sessionId;
            boolean persistent = this.persistent;
            Object outcome = this.cause;
            int epoch = this.epoch;
            JSONObject params = this.params;
            synchronized (service.lock) {
                // A newer check has started since this one, so this result is ignored and
                // presenceCheckPending is not cleared.
                if (generation != service.presenceGeneration) {
                    return;
                }
                service.presenceCheckPending = false;
                JSONObject sessionConfig = service.activeConfig;
                // Compares the active vpn_session_id with the checked one. Most actions below
                // require this match.
                boolean sameSession = Intrinsics.areEqual(sessionConfig != null ? sessionConfig.optString("vpn_session_id") : null, sessionId);
                // The flag is copied into the live config only for a successful, non-persistent
                // check on the current network epoch whose params already carry it.
                if (sameSession && !persistent && !(outcome instanceof Result.Failure) && epoch == service.networkEpoch && params.optBoolean("local_path_qualification_reported", false)) {
                    JSONObject currentConfig = service.activeConfig;
                    if (currentConfig != null) {
                        currentConfig.put("local_path_qualification_reported", true);
                    }
                }
                if (sameSession && (t2.f_2.a(outcome) instanceof UnconfirmedTerminalException)) {
                    // Backdate the last check so that the state is asked for again soon.
                    long checkedAt = SystemClock.elapsedRealtime() - 25000;
                    if (persistent) {
                        service.persistentPresenceCheckAt = checkedAt;
                    } else {
                        service.presenceCheckAt = checkedAt;
                    }
                    Log.w("WelraLioVpnService", "Internet-agent session terminal state unconfirmed; asking again");
                    return;
                }
                Throwable failure = t2.f_2.a(outcome);
                FreshAuthorityException freshAuthority = null;
                if (failure instanceof FreshAuthorityException) {
                    freshAuthority = (FreshAuthorityException) failure;
                }
                // Any FreshAuthorityException for the current session marks the session
                // terminated, even when a stop, a restart or a recovery in progress makes the rest
                // return early.
                if (sameSession && freshAuthority != null) {
                    if (freshAuthority.needsFreshAuthority) {
                        JSONObject currentConfig = service.activeConfig;
                        if (currentConfig != null) {
                            // getString throws if params lacks gateway_id, and that exception
                            // leaves through rethrow.
                            currentConfig.put("controller_excluded_gateway_id", params.getString("gateway_id"));
                        }
                    }
                    service.sessionTerminated = true;
                    if (service.stopRequested || service.restartPending || service.recoveryController.isRecovering()) {
                        return;
                    }
                    // The attempt counter rises, and the transport is stopped and dropped, before
                    // either reconnect path runs.
                    service.reconnectAttempt++;
                    service.transportReady = false;
                    TunnelTransport transport = service.activeTransport;
                    if (transport != null) {
                        transport.stop();
                    }
                    service.activeTransport = null;
                    String message = freshAuthority.needsFreshAuthority ? LocalizedStrings.instance.getString("Подбираем доступный сервер") : LocalizedStrings.instance.getString("Пока не было сети, время подключения истекло. Подключаемся снова");
                    String reason = freshAuthority.needsFreshAuthority ? "android_gateway_excluded" : "android_session_heartbeat_expired";
                    // Without an in-place restart, only the reconnecting message is shown.
                    // Otherwise restartSession gets the same message and reason plus whether a
                    // fresh authority is needed.
                    if (!service.canRestartInPlace()) {
                        service.showReconnecting(message, reason);
                        return;
                    } else {
                        service.restartSession(message, reason, freshAuthority.needsFreshAuthority);
                        return;
                    }
                }
                TunnelTransport agentTransport;
                // The agent counts as running only with the same session, a tunnel, a running
                // transport runtime and no teardown in progress.
                boolean agentRunning = sameSession && service.tunnel != null && (agentTransport = service.activeTransport) != null && agentTransport.runtime.isRunning() && !service.tearingDown;
                // RetryTask mode 0 runs later on the executor, so the settings work happens
                // outside this lock.
                if (agentRunning && !persistent && !(outcome instanceof Result.Failure) && epoch == service.networkEpoch) {
                    service.executor.execute(new RetryTask(service, params, 0));
                }
                // Successful checks end here. Only failures go on to the revocation test.
                if (!(outcome instanceof Result.Failure)) {
                    return;
                }
                Set endedStatuses = SessionErrors.endedStatuses;
                boolean stopRequested = service.stopRequested;
                boolean sessionTerminated = service.sessionTerminated;
                // A failure for another session is ignored. So is a failure after a stop or
                // termination while the agent is not running.
                if (!sameSession || (!agentRunning && (stopRequested || sessionTerminated))) {
                    return;
                }
                Throwable error = t2.f_2.a(outcome);
                ApiException apiException = error instanceof ApiException ? (ApiException) error : null;
                // Status is logged as none when the failure is not an ApiException, and a missing
                // reason falls back to a class's simple name.
                Object status = apiException != null ? Integer.valueOf(apiException.statusCode) : "none";
                String code = apiException != null ? apiException.reason : null;
                if (code == null) {
                    Throwable errorCause = t2.f_2.a(outcome);
                    code = errorCause != null ? errorCause.getClass().getSimpleName() : null;
                }
                Log.w("WelraLioVpnService", "Internet-agent presence heartbeat failed status=" + status + " code=" + code);
                // Only a ProbeException, or an ApiException that ErrorClassifier counts as
                // revoked, goes on to end the session. Other failures are only logged.
                if (!(t2.f_2.a(outcome) instanceof ProbeException) && (apiException == null || !ErrorClassifier.isAccessRevoked(apiException))) {
                    return;
                }
                String reasonCode = "android_subscription_access_revoked";
                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                // Ends the checked session with the access-revoked reason code and a localized
                // message.
                WelraLioVpnService.endSession(service, sessionId, reasonCode, localizedStrings.getString("Доступ отозван"), null, 56);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
