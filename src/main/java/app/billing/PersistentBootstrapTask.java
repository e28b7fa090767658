/*
 * Answers a bootstrap request to the VPN service, then stops this service start when nothing is
 * running. In non-persistent mode it checks for a live session and, if the config names a valid
 * resume owner and strict_mode is on, stores that owner through the active connection repository.
 * In persistent mode it snapshots the session config and plan under the lock. A second locked step
 * then resumes the session if the generation and session id still match. The result is sent to the
 * receiver with the requested session id: 1 for success, 2 when the session no longer matches, and
 * 3 otherwise.
 */
package app.billing;

import android.os.Bundle;
import android.os.ResultReceiver;

import app.access.BackgroundTask;
import app.android.control.EntitlementSupport;
import app.connection.ActiveConnectionRepository;
import app.connection.ActiveConnectionResumeOwner;
import app.welralio.android.vpn.WelraLioVpnService;
import app.vpn.VpnAllowedApplicationPlan;

import java.util.Set;

import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

public final class PersistentBootstrapTask implements Runnable {
    /**
     * Selects the branch in run: false for the live-session check, true for resuming from a
     * session snapshot.
     */
    public final boolean persistent;
    public final WelraLioVpnService service;
    public final ResultReceiver receiver;
    /**
     * Passed to stopSelf, which stops the service only if this is still its most recent start id.
     */
    public final int startId;
    /**
     * The session id the caller asked about. It is checked against the active session and echoed
     * back in the result bundle.
     */
    public final String sessionId;

    public PersistentBootstrapTask(boolean persistent, WelraLioVpnService service, ResultReceiver receiver, int startId, String sessionId) {
        this.persistent = persistent;
        this.service = service;
        this.receiver = receiver;
        this.startId = startId;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        try {
            boolean persistent = this.persistent;
            WelraLioVpnService service = this.service;
            ResultReceiver receiver = this.receiver;
            int startId = this.startId;
            String sessionId = this.sessionId;
            // Stays 3 unless a branch below sets 1 or 2, so a missing live session or a failed
            // step reports 3.
            int resultCode = 3;
            boolean busy = false;
            ActiveConnectionResumeOwner resumeOwner = null;
            if (!persistent) {
                synchronized (service.lock) {
                    // Everything in this branch needs a live session. Without one the result stays
                    // 3.
                    if (service.hasLiveSession(false)) {
                        JSONObject sessionConfig = service.activeConfig;
                        JSONObject ownerJson = sessionConfig != null ? sessionConfig.optJSONObject("resume_auth_owner") : null;
                        if (ownerJson != null) {
                            String tenantId = ownerJson.optString("tenant_id");
                            // Each owner part must pass its check. An invalid tenant, user or
                            // epoch leaves resumeOwner null, and then nothing is stored.
                            if (!EntitlementSupport.isValidId(tenantId)) {
                                tenantId = null;
                            }
                            if (tenantId != null) {
                                String userId = ownerJson.optString("user_id");
                                if (!EntitlementSupport.isValidId(userId)) {
                                    userId = null;
                                }
                                if (userId != null) {
                                    String authEpoch = ownerJson.optString("auth_epoch");
                                    if (!EntitlementSupport.isValidEpoch(authEpoch)) {
                                        authEpoch = null;
                                    }
                                    if (authEpoch != null) {
                                        resumeOwner = new ActiveConnectionResumeOwner(tenantId, userId, authEpoch);
                                    }
                                }
                            }
                        }
                        Object outcome;
                        try {
                            // strict_mode defaults to true when absent, so an owner is stored
                            // unless the config explicitly sets it to false.
                            if (resumeOwner != null && sessionConfig != null && sessionConfig.optBoolean("strict_mode", true)) {
                                ActiveConnectionRepository repository = service.activeConnectionRepository();
                                repository.getClass();
                                BackgroundTask task = new BackgroundTask(3, repository, resumeOwner);
                                Boolean updated = (Boolean) repository.store.runExclusive(resumeOwner, task);
                            }
                            // Also reached when no owner qualifies, so a live session alone gives
                            // result 1.
                            outcome = Unit.INSTANCE;
                        } catch (Throwable throwable) {
                            // The failure is recorded instead of rethrown. The result stays 3, and
                            // the receiver is still answered.
                            outcome = ResultKt.createFailure(throwable);
                        }
                        if (!(outcome instanceof Result.Failure)) {
                            resultCode = 1;
                        }
                    }
                }
            } else {
                int generation;
                Pair snapshot;
                synchronized (service.lock) {
                    JSONObject sessionConfig = service.activeConfig;
                    VpnAllowedApplicationPlan transportPlan = service.activePlan;
                    String currentSessionId = sessionConfig != null ? sessionConfig.optString("vpn_session_id") : null;
                    // Ids for which StringsKt.isBlank is true are treated as missing.
                    if (currentSessionId != null && StringsKt.isBlank(currentSessionId)) {
                        currentSessionId = null;
                    }
                    boolean sessionMatches;
                    // A missing requested id or a missing current session id means no match, which
                    // leads to result 2.
                    if (sessionId != null && currentSessionId != null) {
                        String recoverySessionId = service.recoverySessionId;
                        Set supersededIds = service.recoverySupersededSessionIds;
                        String requestedId = !StringsKt.isBlank(sessionId) ? sessionId : null;
                        // A blank requested id matches any session.
                        if (requestedId == null) {
                            sessionMatches = true;
                        } else {
                            if (recoverySessionId != null && StringsKt.isBlank(recoverySessionId)) {
                                recoverySessionId = null;
                            }
                            // Without a recovery id, the current session id is the reference. The
                            // requested id matches that reference or any id in
                            // recoverySupersededSessionIds. For example, with current id s2 and
                            // superseded ids {s1}, a request for s1 or s2 matches and s3 does not.
                            if (recoverySessionId == null) {
                                recoverySessionId = StringsKt.isBlank(currentSessionId) ? null : currentSessionId;
                            }
                            sessionMatches = recoverySessionId == null || requestedId.equals(recoverySessionId) || supersededIds.contains(requestedId);
                        }
                    } else {
                        sessionMatches = false;
                    }
                    // Resuming needs a config and a plan, a matching id, persistent_bootstrap not
                    // already set, and a route_manifest. Anything else yields result 2.
                    if (sessionConfig != null && transportPlan != null && sessionMatches && !sessionConfig.optBoolean("persistent_bootstrap", false)
                            && sessionConfig.optJSONObject("route_manifest") != null) {
                        // strict_mode is written into the live config before the copy is made, so
                        // both the live config and the snapshot carry it.
                        sessionConfig.put("strict_mode", true);
                        generation = service.sessionGeneration;
                        // The config is rebuilt from its JSON text, so the resume below works on a
                        // separate object that later edits to activeConfig do not reach.
                        snapshot = new Pair(transportPlan, new JSONObject(sessionConfig.toString()));
                    } else {
                        generation = -1;
                        snapshot = null;
                    }
                }
                if (snapshot == null) {
                    resultCode = 2;
                } else {
                    // The lock was released after the snapshot, so the generation and session id
                    // are checked again here. A change in between gives result 2.
                    synchronized (service.lock) {
                        if (generation == service.sessionGeneration) {
                            JSONObject sessionConfig = service.activeConfig;
                            // Compares the live vpn_session_id with the snapshot's. For example,
                            // if the live config now holds a newer id, the snapshot is stale and
                            // the result is 2.
                            if (Intrinsics.areEqual(sessionConfig != null ? sessionConfig.optString("vpn_session_id") : null, ((JSONObject) snapshot.getSecond()).optString("vpn_session_id"))) {
                                VpnAllowedApplicationPlan transportPlan = (VpnAllowedApplicationPlan) snapshot.getFirst();
                                JSONObject config = (JSONObject) snapshot.getSecond();
                                JSONObject ownerJson = config.optJSONObject("resume_auth_owner");
                                if (ownerJson != null) {
                                    String tenantId = ownerJson.optString("tenant_id");
                                    if (!EntitlementSupport.isValidId(tenantId)) {
                                        tenantId = null;
                                    }
                                    if (tenantId != null) {
                                        String userId = ownerJson.optString("user_id");
                                        if (!EntitlementSupport.isValidId(userId)) {
                                            userId = null;
                                        }
                                        if (userId != null) {
                                            String authEpoch = ownerJson.optString("auth_epoch");
                                            if (!EntitlementSupport.isValidEpoch(authEpoch)) {
                                                authEpoch = null;
                                            }
                                            if (authEpoch != null) {
                                                resumeOwner = new ActiveConnectionResumeOwner(tenantId, userId, authEpoch);
                                            }
                                        }
                                    }
                                }
                                // The resume uses the snapshot's plan and config with the owner
                                // parsed from the snapshot, which may be null. The result becomes
                                // 1 only when the resume returns true; otherwise it stays 3.
                                if (service.resumeSession(transportPlan, config, resumeOwner, false)) {
                                    resultCode = 1;
                                }
                            } else {
                                resultCode = 2;
                            }
                        } else {
                            resultCode = 2;
                        }
                    }
                }
            }
            // The receiver is optional. When present, it gets the result code with the requested
            // session id before the stop check runs.
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("persistent_result_vpn_session_id", sessionId);
                receiver.send(resultCode, bundle);
            }
            // Stop the service unless it still has work to do.
            synchronized (service.lock) {
                if (service.tunnel != null || service.pendingStart != null || service.activeTransport != null || service.stopRequested || service.tearingDown) {
                    busy = true;
                }
            }
            if (!busy) {
                service.stopSelf(startId);
            }
        } catch (Throwable thrown) {
            // Any throw, including one from the receiver, propagates unchanged; a throw before the
            // stop check means stopSelf is not called.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
