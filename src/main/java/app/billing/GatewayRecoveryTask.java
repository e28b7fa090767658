/*
 * Runs gateway failover for the VPN service as a chain of Runnable stages that share the service's
 * lock and recovery fields. A stage-0 task checks the recovery policy for a failed session, copies
 * the active config, marks recovery in progress, then starts a thread for stage 1. Stage 1
 * searches for a candidate gateway under an operation budget and posts either stage 2 or the
 * failure stage to the service handler. Stage 2 sends a reconnect intent to the service. The
 * failure stage records the failed gateway and then either ends the session or schedules another
 * attempt. Each stage that touches the recovery fields first compares its generation with
 * recoveryGeneration.
 */
package app.billing;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import app.access.RecoveryTask;
import app.android.control.ConnectBlockReason;
import app.android.control.EntitlementSupport;
import app.android.control.OperationBudget;
import app.android.control.RoutingException;
import app.api.ApiException;
import app.closeables.IllegalEnumException;
import app.connection.ActiveConnectionResumeOwner;
import app.devicelink.DeferredAction;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;
import app.log.MessagingHelpers;
import app.tunnel.vpn.RegionSelection;
import app.tunnel.vpn.VpnSessionManager;
import app.vpn.VpnAllowedApplicationPlan;

import kotlin.Pair;
import kotlin.Result;

import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * Gateway failover steps: stage 0 starts an attempt, stage 1 picks a candidate on a worker thread,
 * stage 2 dispatches the reconnect, any other stage handles a failed attempt.
 */
public final class GatewayRecoveryTask implements Runnable {
    public final WelraLioVpnService vpnService;
    /**
     * Recovery generation captured when the task was built; a stage that finds a different
     * service.recoveryGeneration drops its work.
     */
    public final int generation;
    /**
     * Depends on the stage: the failed session for stage 0, the attempt pair of config copy and
     * plan for stage 1 and the failure stage, and the recovered tunnel for stage 2.
     */
    public final Object payload;
    public final int stage;
    public final String serviceInstance;
    /**
     * Depends on the stage: the failed gateway id for stage 0, the operation budget for stage 1,
     * the attempt pair for stage 2, and the error for the failure stage.
     */
    public final Object extra;

    /**
     * Builds a stage-0 task that starts a recovery attempt for the given failed session and
     * gateway id.
     */
    public GatewayRecoveryTask(WelraLioVpnService vpnService, int generation, LoadOrigin failedSession, String serviceInstance, String failedGatewayId) {
        stage = 0;
        this.vpnService = vpnService;
        this.generation = generation;
        payload = failedSession;
        this.serviceInstance = serviceInstance;
        extra = failedGatewayId;
    }

    /**
     * Builds a stage-3 task, which the default branch handles, carrying the failed attempt and its
     * error.
     */
    public GatewayRecoveryTask(WelraLioVpnService vpnService, int generation, Pair attempt, Throwable error, String serviceInstance) {
        stage = 3;
        this.vpnService = vpnService;
        this.generation = generation;
        payload = attempt;
        extra = error;
        this.serviceInstance = serviceInstance;
    }

    /**
     * General constructor, used here for stages 1 and 2; payload and extra must have the types
     * that the chosen stage casts them to.
     */
    public GatewayRecoveryTask(WelraLioVpnService vpnService, Object payload, Object extra, int generation, String serviceInstance, int stage) {
        this.stage = stage;
        this.vpnService = vpnService;
        this.payload = payload;
        this.extra = extra;
        this.generation = generation;
        this.serviceInstance = serviceInstance;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.stage) {
                case 0: {
                    WelraLioVpnService service = this.vpnService;
                    int generation = this.generation;
                    LoadOrigin failedSession = (LoadOrigin) this.payload;
                    String serviceInstance = this.serviceInstance;
                    String failedGatewayId = (String) this.extra;
                    Pair attempt;
                    synchronized (service.lock) {
                        // Drops the task when a newer generation exists or another recovery or
                        // connect is running. Because recoveryInProgress is set below before the
                        // lock is released, this check keeps two attempts from overlapping.
                        if (generation != service.recoveryGeneration || service.recoveryInProgress || service.connectInProgress) {
                            return;
                        }
                        // Only ordinal 0 goes on to a candidate search. The other known ordinals
                        // do nothing, report a blocked recovery or reschedule, and an unknown
                        // ordinal throws.
                        int iOrdinal = service.recoveryPolicy.evaluate(failedSession, SystemClock.uptimeMillis(), service.physicalNetworkState()).ordinal();
                        switch (iOrdinal) {
                            case 0:
                                break;
                            case 1:
                            case 2:
                                return;
                            case 3:
                                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                                // A missing physical network is reported as blocked with a fixed
                                // reason code, and no new attempt is scheduled.
                                service.reportRecoveryBlocked(LocalizedStrings.getString("На Android временно нет Wi-Fi или мобильного интернета"), "android_physical_network_unavailable");
                                return;
                            case 4:
                                // Clears all search progress, including the region search kept in
                                // the active config, so the rescheduled attempt starts from
                                // attempt and round zero with no episode id.
                                WelraLioVpnService.clearRegionSearch(service.activeConfig);
                                JSONObject jSONObject3 = service.activeConfig;
                                if (jSONObject3 != null) {
                                    jSONObject3.remove("gateway_region_search");
                                }
                                service.recoverySearchState = null;
                                service.recoveryAttempt = 0;
                                service.recoveryRound = 0;
                                service.recoveryEpisodeId = -1L;
                                // The reschedule happens while the lock is still held, after the
                                // counters are reset.
                                service.scheduleRecovery(serviceInstance);
                                return;
                            case 5:
                                service.scheduleRecovery(serviceInstance);
                                return;
                            default:
                                throw new IllegalEnumException();
                        }
                        // Without an active config or plan there is nothing to retry from, so the
                        // task returns and recoveryInProgress stays false.
                        JSONObject jSONObject = service.activeConfig;
                        if (jSONObject == null) {
                            return;
                        }
                        String string = jSONObject.toString();
                        // The config is copied through its JSON text, so the search can edit the
                        // copy without changing activeConfig; the failure stage merges gateway
                        // fields back later.
                        JSONObject jSONObject2 = new JSONObject(string);
                        VpnAllowedApplicationPlan vpnAllowedApplicationPlan = service.activePlan;
                        if (vpnAllowedApplicationPlan == null) {
                            return;
                        }
                        // Set while the lock is still held, so any other stage-0 task that runs
                        // before this attempt ends returns early.
                        service.recoveryInProgress = true;
                        LocalizedStrings localizedStrings = LocalizedStrings.instance;
                        String[] objArr = {String.valueOf(failedGatewayId), String.valueOf(service.recoveryAttempt)};
                        String string2 = LocalizedStrings.getString("Проверяем другой сервер {0}, попытка {1}", objArr);
                        // The status message carries the failed gateway id and the current attempt
                        // number.
                        WelraLioVpnService.publishStatus$default(service, "recovering", string2, jSONObject2.optString("vpn_session_id"), service.recoveryDetails(), null, 16);
                        attempt = new Pair(jSONObject2, vpnAllowedApplicationPlan);
                    }
                    // Reuse the operation budget of the current recovery episode, or start a new one.
                    Pair currentBudget = service.recoveryBudget;
                    OperationBudget operationBudget = null;
                    // The stored budget counts only when its key equals the current
                    // recoveryEpisodeId. For example, a pair keyed 12 is reused while the episode
                    // id is 12 and is replaced once the id changes.
                    Pair matchingBudget = (currentBudget == null || ((Number) currentBudget.getFirst()).longValue() != service.recoveryEpisodeId) ? null : currentBudget;
                    if (matchingBudget != null && (operationBudget = (OperationBudget) matchingBudget.getSecond()) != null) {
                        GatewayRecoveryTask gatewayRecoveryTask = new GatewayRecoveryTask(service, attempt, operationBudget, generation, serviceInstance, 1);
                        // Stage 1 runs on its own new thread, not on the thread that ran stage 0.
                        Thread thread = new Thread(gatewayRecoveryTask);
                        thread.start();
                    } else {
                        // A fresh budget is stored against the episode id, so later attempts in
                        // the same episode draw from it.
                        OperationBudget operationBudget3 = new OperationBudget(7, 0L);
                        service.recoveryBudget = new Pair(service.recoveryEpisodeId, operationBudget3);
                        GatewayRecoveryTask gatewayRecoveryTask2 = new GatewayRecoveryTask(service, attempt, operationBudget3, generation, serviceInstance, 1);
                        Thread thread2 = new Thread(gatewayRecoveryTask2);
                        thread2.start();
                    }
                    return;
                }
                case 1: {
                    WelraLioVpnService service2 = this.vpnService;
                    Pair attempt = (Pair) this.payload;
                    OperationBudget operationBudget4 = (OperationBudget) this.extra;
                    int generation2 = this.generation;
                    VpnIntents companion = WelraLioVpnService.Companion;
                    Object failure;
                    try {
                        Context applicationContext = service2.getApplicationContext();
                        VpnSessionManager vpnSessionManager = new VpnSessionManager(applicationContext);
                        JSONObject jSONObject4 = (JSONObject) attempt.getFirst();
                        VpnAllowedApplicationPlan vpnAllowedApplicationPlan2 = (VpnAllowedApplicationPlan) attempt.getSecond();
                        DeferredAction supplier = new DeferredAction(generation2, service2, attempt);
                        // Any throwable from the search, including a failed cast of its result,
                        // becomes a Result.Failure.
                        failure = (AndroidRecoveredTunnel) EntitlementSupport.runWithContext(operationBudget4, new RecoveryTask(vpnSessionManager, jSONObject4, vpnAllowedApplicationPlan2, supplier, operationBudget4, 1));
                    } catch (Throwable th) {
                        // toFailure wraps the throwable, so the type checks below handle thrown
                        // and returned failures in the same way.
                        failure = MessagingHelpers.toFailure(th);
                    }
                    String serviceInstance = this.serviceInstance;
                    if (!(failure instanceof Result.Failure)) {
                        AndroidRecoveredTunnel androidRecoveredTunnel = (AndroidRecoveredTunnel) failure;
                        // Stage 2 and the failure stage are posted to the service handler, so they
                        // run on the handler's thread and not on this worker.
                        service2.handler.post(new GatewayRecoveryTask(service2, androidRecoveredTunnel, attempt, generation2, serviceInstance, 2));
                    }
                    // Because a Result.Failure always carries an exception, exactly one of the two
                    // follow-up stages is posted.
                    Throwable thA = failure instanceof Result.Failure ? ((Result.Failure) failure).exception : null;
                    if (thA != null) {
                        service2.handler.post(new GatewayRecoveryTask(service2, generation2, attempt, thA, serviceInstance));
                    }
                    return;
                }
                case 2: {
                    WelraLioVpnService service3 = this.vpnService;
                    AndroidRecoveredTunnel androidRecoveredTunnel2 = (AndroidRecoveredTunnel) this.payload;
                    Pair attempt = (Pair) this.extra;
                    int generation3 = this.generation;
                    String serviceInstance2 = this.serviceInstance;
                    boolean stale;
                    synchronized (service3.lock) {
                        // An attempt is stale when the generation has moved on or its config copy
                        // is no longer the current recovery config. A stale result is only logged.
                        stale = generation3 != service3.recoveryGeneration || !service3.isCurrentRecoveryConfig((JSONObject) attempt.getFirst());
                    }
                    if (stale) {
                        service3.logRecoveryEvent("android_recovery_stale_generation", androidRecoveredTunnel2.tunnelConfig);
                        return;
                    }
                    String str = WelraLioVpnService.describeFailover((JSONObject) attempt.getFirst(), androidRecoveredTunnel2.tunnelConfig);
                    // The status adds the candidate's region id and display name to the recovery
                    // details.
                    service3.publishStatus("recovering", str, ((JSONObject) attempt.getFirst()).optString("vpn_session_id"), service3.recoveryDetails().put("candidate_region_id", androidRecoveredTunnel2.tunnelConfig.optString("region_id")).put("candidate_region_display_name", androidRecoveredTunnel2.tunnelConfig.optString("region_display_name")), "android_gateway_failover_candidate_selected");
                    NotificationManager notificationManagerM = service3.notificationManager();
                    LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                    // Uses the same notification id as the bootstrap status, so it replaces the
                    // notification already shown.
                    notificationManagerM.notify(1001, service3.buildNotification(LocalizedStrings.getString("8tunnel меняет сервер"), str));
                    Object failure2;
                    try {
                        VpnIntents companion2 = WelraLioVpnService.Companion;
                        VpnAllowedApplicationPlan vpnAllowedApplicationPlan3 = androidRecoveredTunnel2.result.allowedApplicationPlan;
                        JSONObject jSONObject5 = androidRecoveredTunnel2.tunnelConfig;
                        String str2 = service3.serviceInstanceId;
                        // Owner data comes from the attempt's config copy, not from the recovered
                        // tunnel config.
                        JSONObject ownerJson = ((JSONObject) attempt.getFirst()).optJSONObject("resume_auth_owner");
                        // The owner is forwarded only when tenant, user and auth epoch are all valid.
                        ActiveConnectionResumeOwner resumeOwner = null;
                        if (ownerJson != null) {
                            String tenantId = ownerJson.optString("tenant_id");
                            if (!EntitlementSupport.isValidIdentifier(tenantId)) {
                                tenantId = null;
                            }
                            if (tenantId != null) {
                                String userId = ownerJson.optString("user_id");
                                if (!EntitlementSupport.isValidIdentifier(userId)) {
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
                        // The intent marks itself as a recovery with this generation and service
                        // instance id. The owner extra is null when any owner field is missing or
                        // invalid.
                        Intent intentPutExtra = VpnIntents.buildConnectIntent(companion2, service3, vpnAllowedApplicationPlan3, jSONObject5).putExtra("recovery_attempt", true).putExtra("recovery_generation", generation3).putExtra("recovery_service_instance", str2).putExtra("resume_auth_owner", resumeOwner != null ? resumeOwner.toJson().toString() : null);
                        // On success startService returns a component name, which is not a
                        // Result.Failure, so only a thrown exception leads to the retry path
                        // below.
                        failure2 = service3.startService(intentPutExtra);
                    } catch (Throwable th2) {
                        failure2 = MessagingHelpers.toFailure(th2);
                    }
                    Throwable thA2 = failure2 instanceof Result.Failure ? ((Result.Failure) failure2).exception : null;
                    if (thA2 != null) {
                        service3.logRecoveryEvent("android_recovery_dispatch_failed", androidRecoveredTunnel2.tunnelConfig);
                        synchronized (service3.lock) {
                            // Only the current generation clears the in-progress flag and
                            // reschedules; a stale dispatch failure leaves the state to the newer
                            // attempt.
                            if (generation3 == service3.recoveryGeneration) {
                                service3.recoveryInProgress = false;
                                service3.scheduleRecovery(serviceInstance2);
                            }
                        }
                        return;
                    }
                    return;
                }
                default: {
                    WelraLioVpnService service4 = this.vpnService;
                    int generation4 = this.generation;
                    Pair attempt = (Pair) this.payload;
                    Throwable error = (Throwable) this.extra;
                    String serviceInstance3 = this.serviceInstance;
                    synchronized (service4.lock) {
                        // A failure from an older generation is ignored, and recoveryInProgress
                        // keeps whatever value the newer attempt gave it.
                        if (generation4 == service4.recoveryGeneration) {
                            service4.recoveryInProgress = false;
                            // The failure is recorded in the region selection parsed from the
                            // attempt copy and written back to it. The copy's gateway fields are
                            // then merged into activeConfig, which the next stage 0 copies again.
                            RegionSelection regionSelection = EntitlementSupport.parseRegionSelection((JSONObject) attempt.getFirst());
                            regionSelection.recordFailure(error, SystemClock.elapsedRealtime());
                            regionSelection.writeTo((JSONObject) attempt.getFirst());
                            JSONObject jSONObject6 = service4.activeConfig;
                            if (jSONObject6 != null) {
                                EntitlementSupport.copyGatewayFields((JSONObject) attempt.getFirst(), jSONObject6);
                            }
                            // A RoutingException with a detail names the gateway to exclude from
                            // the active config.
                            RoutingException routingException = error instanceof RoutingException ? (RoutingException) error : null;
                            String str3;
                            if (routingException != null && (str3 = routingException.detail) != null) {
                                service4.excludeGateway(str3, service4.activeConfig);
                            }
                            // RecoveryUnavailableException is always fatal. A RoutingException is
                            // fatal only for a reason in signedOutErrors, and an ApiException
                            // follows isAccessRevoked. Anything else is retried.
                            boolean fatal = true;
                            if (error instanceof RecoveryUnavailableException) {
                                Set<ConnectBlockReason> set = ErrorClassifier.signedOutErrors;
                            } else if (error instanceof RoutingException) {
                                Set<ConnectBlockReason> set = ErrorClassifier.signedOutErrors;
                                ConnectBlockReason error2 = ((RoutingException) error).error;
                                fatal = set.contains(error2);
                            } else {
                                fatal = error instanceof ApiException ? ErrorClassifier.isAccessRevoked((ApiException) error) : false;
                            }
                            if (fatal) {
                                // Only a wasConnected of TRUE ends the active session; false or
                                // null fails the pending connect instead.
                                if (Objects.equals(service4.wasConnected, Boolean.TRUE)) {
                                    service4.failActiveSession(error);
                                } else {
                                    service4.failConnect(error);
                                }
                            } else {
                                String str4 = null;
                                // Builds the log suffix. A RoutingException gives its reason name,
                                // and an ApiException with status 503 and a null reason gives
                                // "http_503:none". Other errors log only the class name.
                                ConnectBlockReason connectBlockReason = error instanceof RoutingException ? ((RoutingException) error).error : null;
                                if (connectBlockReason != null) {
                                    str4 = connectBlockReason.name();
                                } else if (error instanceof ApiException) {
                                    ApiException apiException = (ApiException) error;
                                    str4 = "http_" + apiException.statusCode + ":" + (apiException.reason == null ? "none" : apiException.reason);
                                }
                                String simpleName = error.getClass().getSimpleName();
                                String str5;
                                if (str4 == null || (str5 = " (" + str4 + ")") == null) {
                                    str5 = "";
                                }
                                Log.w("WelraLioVpnService", "Gateway recovery attempt failed: " + simpleName + str5);
                                // Non-fatal errors schedule the next attempt while the same lock
                                // is held.
                                service4.scheduleRecovery(serviceInstance3);
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as a JSONException from parsing the config copy, are
            // rethrown as they are instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
