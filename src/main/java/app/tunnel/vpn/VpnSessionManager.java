/*
 * Holds several unrelated routines that share three untyped fields, context, authStore and
 * helperStore, and each method casts them to the type it needs, so the constructor used decides
 * which methods can run. The VPN path starts in sendHeartbeat: it reads the stored recovery state,
 * gets an authorized gateway client from createApiClient (refreshing an expired session first),
 * optionally attaches a connection-path outcome, and posts the heartbeat. When the backend answers
 * with a terminal error, resolveResumedSession fetches the remote session, classifies it and
 * always ends by returning or throwing a typed exception. reportUsage claims a usage report under
 * the tracker's lock and always hands it back through applyReport. reportRecoveryOutcome ends the
 * session and revokes the credential on a best-effort basis, then deletes the local copy. The
 * remaining methods wrap Android, Firebase, Room, WorkManager and datatransport calls around the
 * same three fields.
 */
package app.tunnel.vpn;

import app.access.AuthSessionFunction;
import app.access.SettingsAction;
import app.access.TaskDispatcher;

import app.android.control.AuthSession;
import app.android.control.CorrelationContext;
import app.android.control.EntitlementSupport;
import app.android.control.GatewayFailureObservation;
import app.android.control.GatewayFailureRecorder;
import app.android.control.OperationBudget;
import app.android.control.SessionRefresher;

import app.api.ApiClient;
import app.api.ApiException;
import app.api.BillingApi;
import app.api.DispatchTask;
import app.api.GatewayApi;
import app.api.VpnSessionApi;

import app.billing.AndroidTunnelStateReader;
import app.billing.AuthStateSupplier;
import app.billing.AuthorizedRecovery;
import app.billing.ErrorClassifier;
import app.billing.FreshAuthorityException;
import app.billing.GatewayConfigKt;
import app.billing.PassivePathConfigTask;
import app.billing.ProbeException;
import app.billing.RecoveryUnavailableException;
import app.billing.Report;
import app.billing.SessionErrors;
import app.billing.SessionState;
import app.billing.Snapshot;
import app.billing.TunnelRecoveryState;
import app.billing.UnconfirmedTerminalException;
import app.billing.UsageTracker;

import app.closeables.IllegalEnumException;

import app.connection.ActiveConnectionResumeOwner;
import app.connection.CredentialVault;
import app.connection.ProtectedStateStore;

import app.devicelink.AuthCallback;

import app.welralio.ui.LayoutHelper;
import app.welralio.ui.PrivacySettings;

import app.util.CommonUtils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.MapsKt;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;

import javax.inject.Provider;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.ObjectRef;

import util.AndroidUpdateUtils;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.SharedSQLiteStatement;

import kotlin.text.StringsKt;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;

public class VpnSessionManager implements Provider {
    /**
     * Depending on the method it is read as an Android Context, a LifecycleRegistry, a
     * WorkDatabase_Impl, an InstanceFactory or a backend-name String.
     */
    public Object context;
    /**
     * Read as a CredentialVault, the last posted DispatchRunnable, a Priority or a Provider,
     * depending on the caller.
     */
    public Object helperStore;
    /**
     * Read as an AndroidTunnelStateReader, a FirebaseApp, a Handler, a SharedSQLiteStatement, a
     * Provider or the byte[] extras for build().
     */
    public Object authStore;

    /**
     * Sets the fields the VPN methods expect: authStore supplies recovery state and helperStore
     * holds stored credentials.
     */
    public VpnSessionManager(Context context) {
        this.context = context;
        this.authStore = new AndroidTunnelStateReader(context);
        this.helperStore = new CredentialVault(context);
    }


    /**
     * Both holders are built before the client so that SettingsAction and both AuthStateSupplier
     * instances share the same references. Whatever is later stored in authHolder is therefore
     * what the returned AuthorizedRecovery reads.
     */
    public AuthorizedRecovery createApiClient(TunnelRecoveryState recovery) {
        ObjectRef authHolder = new ObjectRef();
        authHolder.element = recovery.auth;
        // SettingsAction receives this holder while it is still empty; the GatewayApi stored into
        // it below is seen through the same reference once constructed.
        ObjectRef apiHolder = new ObjectRef();
        ApiClient apiClient = new ApiClient(
            new AuthStateSupplier(authHolder, 0),
            new TaskDispatcher(recovery, 5),
            new SettingsAction(this, apiHolder, authHolder, 2),
            null,
            40
        );
        // Every endpoint key maps to the same origin; only the control-plane entry goes through
        // serviceOrigin first.
        apiHolder.element = new GatewayApi(
            EntitlementSupport.endpointsFromEnv(MapsKt.mapOf(
                new Pair("WELRALIO_CONTROL_PLANE_BASE_URL", EntitlementSupport.serviceOrigin("https://control.service.example")),
                new Pair("AUTH_BASE_URL", "https://control.service.example"),
                new Pair("BILLING_BASE_URL", "https://control.service.example"),
                new Pair("PROFILE_RULE_BASE_URL", "https://control.service.example"),
                new Pair("DEVICE_SESSION_BASE_URL", "https://control.service.example"),
                new Pair("GATEWAY_CONTROL_BASE_URL", "https://control.service.example"),
                new Pair("DIAGNOSTICS_BASE_URL", "https://control.service.example")
            )),
            apiClient
        );

        // An expired session is refreshed before any request is made. A null refresh result aborts
        // with RecoveryUnavailableException, so no client is returned while the stored session is
        // expired and unrefreshed.
        if (((AuthSession) authHolder.element).isExpired()) {
            // The apiHolder reference is what is passed as the ObjectRef argument here, not
            // authHolder.
            AuthSession refreshed = wrapWithAuthRefresh(this, apiHolder, (AuthSession) authHolder.element);
            if (refreshed == null) {
                throw new RecoveryUnavailableException();
            }
            authHolder.element = refreshed;
        }

        final GatewayApi currentApi = (GatewayApi) apiHolder.element;

        // The supplier built here shares authHolder with the ApiClient, so the refreshed session
        // placed above is the one callers obtain.
        return new AuthorizedRecovery(
            currentApi,
            new AuthStateSupplier(authHolder, 1)
        );
    }

    /**
     * Validates its inputs, builds a client, optionally adds a path outcome, and POSTs to the
     * session's heartbeat path. The payload is mutated on success so the next call reports a later
     * phase. Worked case: the first call has local_path_qualified true and no reported flag, so
     * the outcome is phase "qualification", outcome "success", and the payload gains
     * local_path_qualification_reported. The next call then sends phase "steady".
     */
    public JSONObject sendHeartbeat(String vpnSessionId, int generation, JSONObject payload) throws UnconfirmedTerminalException, JSONException {
        if (!EntitlementSupport.isPlainText(vpnSessionId)) {
            throw new IllegalArgumentException("VPN session heartbeat identity is missing");
        }
        // A generation of 0 or below is rejected, for example 0 throws before any state is read.
        if (generation <= 0) {
            throw new IllegalArgumentException("VPN session heartbeat generation is invalid");
        }
        // A missing recovery state or a device id that is not plain text stops the call before any
        // network work, with the same exception in both cases.
        TunnelRecoveryState recovery = ((AndroidTunnelStateReader) this.authStore).readRecoveryState();
        if (recovery == null) {
            throw new RecoveryUnavailableException();
        }
        String deviceId = recovery.device.deviceID;
        if (deviceId == null || !EntitlementSupport.isPlainText(deviceId)) {
            throw new RecoveryUnavailableException();
        }
        AuthorizedRecovery client = createApiClient(recovery);
        // The path outcome is only considered when the caller marked the local path as qualified;
        // otherwise the outcome field is sent as JSON null.
        JSONObject outgoingPayload = Boolean.valueOf(payload.optBoolean("local_path_qualified", false)).booleanValue() ? payload : null;
        JSONObject pathOutcome = null;
        if (outgoingPayload != null) {
            // This may still return null, for example on a network mismatch or when privacy
            // settings disallow diagnostics.
            pathOutcome = buildConnectionPathOutcome(client.api, outgoingPayload, true);
        }

        try {
            JSONObject body = new JSONObject();
            body.put("device_id", deviceId);
            body.put("local_tunnel_state", "active");

            // JSONObject.NULL is used because putting a Java null would remove the key, and the
            // heartbeat body always carries connection_path_outcome.
            if (pathOutcome != null) {
                body.put("connection_path_outcome", pathOutcome);
            } else {
                body.put("connection_path_outcome", JSONObject.NULL);
            }

            // Fixed runtime flags are sent together with the caller's network generation, so the
            // backend can tell which network change the heartbeat belongs to.
            JSONObject safeRuntimeContext = new JSONObject();
            safeRuntimeContext.put("gateway_exclusion_recovery_v1", true);
            safeRuntimeContext.put("vpn_service", "active");
            safeRuntimeContext.put("runtime_process_alive", true);
            safeRuntimeContext.put("network_generation", generation);


            body.put("safe_runtime_context", safeRuntimeContext);
            VpnSessionApi api = client.api.manifestApi;
            AuthSession auth = (AuthSession) client.currentAuth.invoke();
            CorrelationContext context = new CorrelationContext(
                    7, null, null
            );
            // Dereferences the API so that a null manifestApi fails with NullPointerException
            // before the request is built.
            api.getClass();

            // The session id is URI-encoded so that characters in it cannot change the path
            // structure.
            String basePath = CommonUtils.concatThree("/v1/vpn-sessions/", AndroidUpdateUtils.encodeUriComponent(vpnSessionId), "/heartbeat");
            String baseUrl = api.baseUrl;

            JSONObject response = ApiClient.requestWithDefaults(api.http, "POST", baseUrl, basePath, body, context, auth, deviceId, 256);
            String phase = pathOutcome != null ? pathOutcome.optString("phase") : null;
            // The payload flag is only set after the request returned without an exception. Since
            // the outcome was built for the qualification phase, its outcome is "success" whenever
            // it exists, so the phase check decides.
            if (Intrinsics.areEqual(phase, "qualification") && Intrinsics.areEqual(pathOutcome.optString("outcome"), "success")) {
                payload.put("local_path_qualification_reported", true);
            }
            return response;
        } catch (ApiException apiException) {
            // On a terminal error, resolveResumedSession throws for every state except the one
            // that returns normally. Even then UnconfirmedTerminalException follows, so this path
            // never returns a response. Non-terminal API errors propagate unchanged.
            if (SessionErrors.isTerminal(apiException)) {
                resolveResumedSession(client, vpnSessionId, deviceId, payload);
                throw new UnconfirmedTerminalException();
            }
            throw apiException;
        }

    }

    /**
     * Needs the three-argument constructor with an InstanceFactory in context and Providers in
     * authStore and helperStore. Each call builds a new JobInfoScheduler from the three provided
     * values.
     */
    @Override
    public Object get() {
        Context appContext = (Context) ((InstanceFactory) this.context).get();
        EventStore attemptCounter = (EventStore) ((Provider) this.authStore).get();
        SchedulerConfig retryPolicy = (SchedulerConfig) ((Provider) this.helperStore).get();
        return new JobInfoScheduler(appContext, attemptCounter, retryPolicy);
    }


    /**
     * Sends at most one usage report per call, and only when the payload's resume owner matches
     * both the persisted prod identity and the recovery auth. Missing tracker, recovery state or
     * owner ends the call silently. A claimed report is always passed back through applyReport,
     * with the server result on success and null otherwise.
     */
    public void reportUsage(JSONObject payload, boolean isCompleted) {
        try {
            String vpnSessionId = payload.optString("vpn_session_id");
            // Without a tracker registered for this session id nothing is reported.
            UsageTracker tracker = UsageTracker.FACTORY.findTracker(vpnSessionId);
            if (tracker != null) {
                TunnelRecoveryState recovery = ((AndroidTunnelStateReader) this.authStore).readRecoveryState();
                if (recovery != null) {
                    JSONObject ownerObj = payload.optJSONObject("resume_auth_owner");
                    ActiveConnectionResumeOwner owner0 = null;
                    if (ownerObj != null) {
                        String tenantId = ownerObj.optString("tenant_id");
                        // Tenant and user must be non-blank, and the epoch must be plain text. Any
                        // missing part leaves the owner null.
                        if (!EntitlementSupport.isNonBlank(tenantId)) tenantId = null;

                        if (tenantId != null) {
                            String userId = ownerObj.optString("user_id");
                            if (!EntitlementSupport.isNonBlank(userId)) userId = null;

                            if (userId != null) {
                                String epoch = ownerObj.optString("auth_epoch");
                                if (!EntitlementSupport.isPlainText(epoch)) epoch = null;
                                if (epoch != null) {
                                    owner0 = new ActiveConnectionResumeOwner(tenantId, userId, epoch);
                                }
                            }
                        }
                    }
                    // A missing or partial resume owner ends the call without a report.
                    if (owner0 == null) return;

                    Context ctx = (Context) this.context;

                    Object siloLock = ProtectedStateStore.cachedKey;
                    Context appContext = ctx.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
                    // The persisted identity only yields an owner when its environment is "prod"
                    // and its tenant and user are non-blank. The owner's epoch comes from the
                    // pair's second element.
                    Pair identityTuple = new ProtectedStateStore(appContext).authConnectionIdentity();

                    ActiveConnectionResumeOwner prodOwner0 = null;
                    if (identityTuple != null) {
                        JSONObject jsonObj = (JSONObject) identityTuple.getFirst();
                        String authEpoch0 = (String) identityTuple.getSecond();

                        if (Intrinsics.areEqual(jsonObj.optString("environment"), "prod")) {
                            String tId = jsonObj.optString("tenant_id");
                            if (!EntitlementSupport.isNonBlank(tId)) tId = null;

                            if (tId != null) {
                                String uId = jsonObj.optString("user_id");
                                if (!EntitlementSupport.isNonBlank(uId)) uId = null;

                                if (uId != null) {
                                    prodOwner0 = new ActiveConnectionResumeOwner(tId, uId, authEpoch0);
                                }
                            }
                        }
                    }

                    // The payload owner must equal the persisted owner, and the recovery session's
                    // tenant and user must match it. This stops reporting usage under an identity
                    // that has since changed.
                    if (Intrinsics.areEqual(prodOwner0, owner0) &&
                        recovery.auth.tenant.tenantId.equals(owner0.tenantId) &&
                        recovery.auth.tenant.userId.equals(owner0.userId)) {

                        // Building the client may refresh auth or throw, and this happens before
                        // the tracker is touched, so a failure here leaves no claimed report
                        // behind.
                        AuthorizedRecovery client = createApiClient(recovery);
                        AuthSession auth0 = (AuthSession) client.currentAuth.invoke();
                        String currentDeviceId = recovery.device.deviceID;

                        if (currentDeviceId != null) {
                            // elapsedRealtime is monotonic since boot, so the 15-second throttle
                            // below is not affected by wall-clock changes.
                            long nowMs = SystemClock.elapsedRealtime();
                            Report report = null;
                            // Claiming under the tracker's lock lets only one caller take the next
                            // sequence number. Storing the report in pending blocks further claims
                            // until applyReport releases it.
                            synchronized (tracker) {
                                boolean hasPending = tracker.pending != null;
                                // A new report is claimed when nothing is pending, or on
                                // completion when the pending report's counters differ from the
                                // current ones. Example: a pending report exists and isCompleted
                                // is false, so nothing is claimed.
                                if (!hasPending || isCompleted && !((Report) tracker.pending).counters.equals(tracker.current)) {
                                    // The Integer.MAX_VALUE guard keeps the increment below from
                                    // overflowing. An unchanged snapshot since the last report is
                                    // skipped.
                                    if (tracker.lastReportSequence != Integer.MAX_VALUE && !tracker.current.equals(tracker.lastSnapshot)) {
                                        Snapshot snap = tracker.current;
                                        // A snapshot with zero total bytes is never reported.
                                        if (snap.up + snap.down != 0L && nowMs >= 0L) {
                                            if (!isCompleted) {
                                                long seen = tracker.lastSeenAt;
                                                // Periodic reports are throttled to one per 15000
                                                // ms. Example: lastSeenAt 100000 and now 110000
                                                // gives 10000, so no report; at 115000 a report with
                                                // the next sequence is claimed. A negative
                                                // lastSeenAt means none was recorded and reports at
                                                // once.
                                                if (seen >= 0 && nowMs - seen < 15000L) {
                                                    // Not yet time to report
                                                } else {
                                                    int seq = ++tracker.lastReportSequence;
                                                    report = new Report(seq, snap);
                                                    tracker.pending = report;
                                                    tracker.lastSeenAt = nowMs;
                                                }
                                            } else {
                                                // The completion report bypasses the throttle, so
                                                // final counters are sent even within 15 seconds of
                                                // the last report.
                                                int seq = ++tracker.lastReportSequence;
                                                report = new Report(seq, snap);
                                                tracker.pending = report;
                                                tracker.lastSeenAt = nowMs;
                                            }
                                        }
                                    }
                                }
                            }

                            // The network work happens outside the lock, so other callers are only
                            // held off by the pending report, not by the request.
                            if (report != null) {
                                // The claimed report is handed back to the tracker exactly once, with or without a result.
                                boolean ownerStillCurrent;
                                try {
                                    Context appContext2 = ((Context) this.context).getApplicationContext();
                                    Intrinsics.checkNotNullExpressionValue(appContext2, "getApplicationContext(...)");
                                    // The identity is read again because it may have changed
                                    // between the first check and now. A mismatch releases the
                                    // claimed report without sending it.
                                    Pair identityTuple2 = new ProtectedStateStore(appContext2).authConnectionIdentity();

                                    ActiveConnectionResumeOwner prodOwner1 = null;
                                    if (identityTuple2 != null) {
                                        JSONObject jsonObj2 = (JSONObject) identityTuple2.getFirst();
                                        String authEpoch1 = (String) identityTuple2.getSecond();

                                        if (Intrinsics.areEqual(jsonObj2.optString("environment"), "prod")) {
                                            String tId = jsonObj2.optString("tenant_id");
                                            if (!EntitlementSupport.isNonBlank(tId)) tId = null;

                                            if (tId != null) {
                                                String uId = jsonObj2.optString("user_id");
                                                if (!EntitlementSupport.isNonBlank(uId)) uId = null;

                                                if (uId != null) {
                                                    prodOwner1 = new ActiveConnectionResumeOwner(tId, uId, authEpoch1);
                                                }
                                            }
                                        }
                                    }
                                    ownerStillCurrent = Intrinsics.areEqual(prodOwner1, owner0);
                                } catch (Throwable e) {
                                    // A failure while rereading the identity still releases the
                                    // report before the error propagates.
                                    tracker.applyReport(report, null, auth0.tenant.tenantId, auth0.tenant.userId, currentDeviceId);
                                    throw e;
                                }
                                if (!ownerStillCurrent) {
                                    tracker.applyReport(report, null, auth0.tenant.tenantId, auth0.tenant.userId, currentDeviceId);
                                    return;
                                }

                                JSONObject result;
                                try {
                                    // The total is the sum of both directions, for example 1200 up
                                    // and 3400 down send 4600.
                                    JSONObject payloadObj = new JSONObject()
                                        .put("device_id", currentDeviceId)
                                        .put("report_sequence", report.sequence)
                                        .put("bytes_routed_up", report.counters.up)
                                        .put("bytes_routed_down", report.counters.down)
                                        .put("bytes_routed_total", report.counters.up + report.counters.down)
                                        .put("client_timestamp", Instant.now().toString());

                                    // A missing or non-positive start time omits the duration.
                                    // Otherwise the elapsed milliseconds are divided by 1000 and
                                    // clamped to 0..Integer.MAX_VALUE. Example: a start 90500 ms
                                    // ago gives 90, and a start in the future gives 0 instead of a
                                    // negative value.
                                    long sessionConnectedSince = payload.optLong("session_connected_since_epoch_ms", 0L);
                                    Long connectedSince = sessionConnectedSince > 0 ? sessionConnectedSince : null;
                                    Long duration = connectedSince != null
                                        ? RangesKt.coerceIn((System.currentTimeMillis() - connectedSince) / 1000, 0L, 2147483647L)
                                        : null;

                                    if (duration != null) {
                                        payloadObj.put("duration_seconds_observed", duration.longValue());
                                    }

                                    VpnSessionApi api = client.api.manifestApi;
                                    Intrinsics.checkNotNull(vpnSessionId);
                                    Intrinsics.checkNotNull(payloadObj);
                                    // The key is derived only from session id and sequence, so the
                                    // same report always carries the same key, for example
                                    // android_usage_s1_7.
                                    CorrelationContext context = new CorrelationContext(
                                        3,
                                        null,
                                        "android_usage_" + vpnSessionId + "_" + report.sequence
                                    );

                                    result = api.reportUsage(vpnSessionId, payloadObj, context);
                                } catch (Throwable e) {
                                    // A failed send releases the report with a null result and
                                    // then rethrows.
                                    tracker.applyReport(report, null, auth0.tenant.tenantId, auth0.tenant.userId, currentDeviceId);
                                    throw e;
                                }
                                tracker.applyReport(report, result, auth0.tenant.tenantId, auth0.tenant.userId, currentDeviceId);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Checked exceptions from inside are rethrown unchanged instead of being wrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses authStore as the FirebaseApp and POSTs to the FCM registrations endpoint with the
     * action appended after a colon. A 2xx status returns normally. A 403 or 404 fails with the
     * server message, 500 and above with INTERNAL_SERVER_ERROR, and any other status with the
     * status code.
     */
    public void subscribeToTopic(String topicName, String deviceToken, String instanceId, String action) {
        try {
            // Both the installation token and the installation id are required before any request
            // is built.
            if (deviceToken == null || instanceId == null) {
                throw new IOException("FIS auth token or FIS ID is empty");
            }

            FirebaseApp app = (FirebaseApp) this.authStore;
            FirebaseOptions options = app.getOptions();
            String projectId = options.getProjectId();
            String apiKey = options.getApiKey();
            String _instanceId = instanceId;

            // A missing project id ends the call before any network use.
            if (projectId == null) {
                throw new IOException("Project ID or API Key is missing");
            }

            String fcmApiUrl = "https://fcmregistrations.googleapis.com/v1/projects/" + projectId + "/registrations/" + _instanceId + "/topicSubscriptions/" + topicName + ":" + action;
            URL url = new URL(fcmApiUrl);

            // Level 3 is Log.DEBUG, so URL logging only happens when debug logging is enabled for
            // this tag.
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                Log.d("FirebaseMessaging", "Topic " + action + " for: " + topicName + " with url: " + url);
            }

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("x-goog-api-key", apiKey);
            connection.setRequestProperty("x-goog-firebase-installations-auth", deviceToken);
            // No body is written; the topic and action are carried entirely in the URL.
            connection.setDoOutput(false);

            int responseCode;
            try {
                // Connection failures while reading the status become SERVICE_NOT_AVAILABLE, and
                // the connection is disconnected whatever the outcome.
                responseCode = connection.getResponseCode();
            } catch (IOException errorStream) {
                throw new IOException("SERVICE_NOT_AVAILABLE", errorStream);
            } finally {
                connection.disconnect();
            }

            if (responseCode >= 200 && responseCode < 300) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Topic " + action + " for: " + topicName + " succeeded.");
                }
                return;
            }

            if (responseCode == 404 || responseCode == 403) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Topic " + action + " failed: " + connection.getResponseMessage());
                }
                throw new IOException("Topic " + action + " failed: " + connection.getResponseMessage());
            }

            if (responseCode >= 500) {
                throw new IOException("INTERNAL_SERVER_ERROR");
            }

            throw new IOException("Topic " + action + " failed with status: " + responseCode);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * context is the LifecycleRegistry, authStore the Handler and helperStore the last posted
     * runnable. The previous runnable is run synchronously before it is replaced, so its event is
     * dispatched before the new one. The new runnable goes to the front of the handler queue.
     */
    public void postAtFrontOfQueue2(androidx.lifecycle.Lifecycle.Event onLoad) {
        androidx.lifecycle.ServiceLifecycleDispatcher.DispatchRunnable existing = (androidx.lifecycle.ServiceLifecycleDispatcher.DispatchRunnable) this.helperStore;
        if (existing != null) {
            existing.run();
        }
        androidx.lifecycle.ServiceLifecycleDispatcher.DispatchRunnable runnable = new androidx.lifecycle.ServiceLifecycleDispatcher.DispatchRunnable((androidx.lifecycle.LifecycleRegistry) this.context, onLoad);
        this.helperStore = runnable;
        ((Handler) this.authStore).postAtFrontOfQueue(runnable);
    }

    /**
     * Settles what a terminal heartbeat error means by fetching the remote session. The method
     * only returns normally for one classification; every other outcome, including fetch failures,
     * ends in an exception that tells the caller how to recover.
     */
    public void resolveResumedSession(AuthorizedRecovery client, String vpnSessionId, String deviceId, JSONObject payload) {
        try {
            SessionState state;
            AuthStateSupplier authState = client.currentAuth;
            JSONObject remoteSession;
            try {
                VpnSessionApi api = client.api.manifestApi;
                remoteSession = VpnSessionApi.getVpnSession(api, vpnSessionId);
            } catch (Exception errorException) {
                // Non-API exceptions keep this false and end as UnconfirmedTerminalException.
                boolean retryable = false;
                if (errorException instanceof ApiException) {
                    ApiException apiError = (ApiException) errorException;
                    // A not-found session leads to FreshAuthorityException(false) only when the
                    // payload names this session and device, its owner matches the current auth,
                    // the persisted prod identity and the stored device id. If any of these checks
                    // fails, the error falls through to the checks below.
                    if (SessionErrors.isNotFound(apiError)) {
                        String sessionIdFromPayload = payload.optString("vpn_session_id");
                        String deviceIdFromPayload = payload.optString("device_id");
                        boolean validVerification = Intrinsics.areEqual(sessionIdFromPayload, vpnSessionId)
                            && Intrinsics.areEqual(deviceIdFromPayload, deviceId);

                        if (validVerification) {
                            JSONObject ownerObj = payload.optJSONObject("resume_auth_owner");
                            ActiveConnectionResumeOwner currentOwner = null;
                            if (ownerObj != null) {
                                String tId = ownerObj.optString("tenant_id");
                                if (!EntitlementSupport.isNonBlank(tId)) tId = null;
                                if (tId != null) {
                                    String uId = ownerObj.optString("user_id");
                                    if (!EntitlementSupport.isNonBlank(uId)) uId = null;
                                    if (uId != null) {
                                        String epoch = ownerObj.optString("auth_epoch");
                                        if (!EntitlementSupport.isPlainText(epoch)) epoch = null;
                                        if (epoch != null) {
                                            currentOwner = new ActiveConnectionResumeOwner(tId, uId, epoch);
                                        }
                                    }
                                }
                            }

                            // The current auth is read at this moment, so a refresh done while the
                            // client was built is taken into account.
                            AuthSession authSnapshot = (AuthSession) authState.invoke();
                            if (currentOwner != null && currentOwner.tenantId.equals(authSnapshot.tenant.tenantId) && currentOwner.userId.equals(authSnapshot.tenant.userId)) {
                                Context ctx = (Context) this.context;
                                Object lock = ProtectedStateStore.cachedKey;
                                Context appCtx = ctx.getApplicationContext();
                                Intrinsics.checkNotNullExpressionValue(appCtx, "getApplicationContext(...)");
                                Pair identityTuple = new ProtectedStateStore(appCtx).authConnectionIdentity();

                                ActiveConnectionResumeOwner persistedOwner = null;
                                if (identityTuple != null) {
                                    JSONObject jsonObj = (JSONObject) identityTuple.getFirst();
                                    String authEpoch = (String) identityTuple.getSecond();
                                    if (Intrinsics.areEqual(jsonObj.optString("environment"), "prod")) {
                                        String tId = jsonObj.optString("tenant_id");
                                        if (!EntitlementSupport.isNonBlank(tId)) tId = null;
                                        if (tId != null) {
                                            String uId = jsonObj.optString("user_id");
                                            if (!EntitlementSupport.isNonBlank(uId)) uId = null;
                                            if (uId != null) {
                                                persistedOwner = new ActiveConnectionResumeOwner(tId, uId, authEpoch);
                                            }
                                        }
                                    }
                                }

                                // The persisted prod identity must equal the payload owner; a null
                                // persisted owner cannot lead to the exception below.
                                if (currentOwner.equals(persistedOwner)) {
                                    TunnelRecoveryState state2 = ((AndroidTunnelStateReader) authStore).readRecoveryState();
                                    String currentId = state2 != null ? state2.device.deviceID : null;
                                    // The stored device id is re-read, so a device replaced since
                                    // the heartbeat started does not trigger the fresh-authority
                                    // path.
                                    if (Intrinsics.areEqual(currentId, deviceId)) {
                                        throw new FreshAuthorityException(false);
                                    }
                                }
                            }
                        }
                    }

                    // Terminal errors are never rethrown as-is. Non-terminal errors are only
                    // rethrown when the classifier reports access revoked; everything else becomes
                    // UnconfirmedTerminalException.
                    if (SessionErrors.isTerminal(apiError)) {
                        retryable = false;
                    } else {
                        retryable = ErrorClassifier.isAccessRevoked(apiError);
                    }
                }

                if (retryable) {
                    throw errorException;
                }
                throw new UnconfirmedTerminalException();
            }

            AuthSession auth = (AuthSession) authState.invoke();
            Set<String> endedStatuses = SessionErrors.endedStatuses;
            String tenantId = auth.tenant.tenantId;
            String userId = auth.tenant.userId;
            Intrinsics.checkNotNullParameter(remoteSession, "session");
            // The list always holds four entries, so the result depends only on whether every part
            // is plain text.
            List<String> variants = CollectionsKt.listOf(new String[]{vpnSessionId, tenantId, userId, deviceId});
            // The remote session is only trusted when every local identity part is usable.
            boolean isConsistent = variants.isEmpty() || !variants.stream().anyMatch(idPart -> !EntitlementSupport.isPlainText(idPart));

            // All four remote identity fields must equal the local values. opt returns raw
            // objects, so a numeric remote id never equals a local string id.
            if (isConsistent
                && Intrinsics.areEqual(remoteSession.opt("vpn_session_id"), vpnSessionId)
                && Intrinsics.areEqual(remoteSession.opt("tenant_id"), tenantId)
                && Intrinsics.areEqual(remoteSession.opt("user_id"), userId)
                && Intrinsics.areEqual(remoteSession.opt("device_id"), deviceId)) {

                // A state that is absent, not a string, or not plain text leaves the session
                // unconfirmed.
                Object stateObj = remoteSession.opt("state");
                String statusStr = stateObj instanceof String ? (String) stateObj : null;
                if (statusStr != null) {
                    isConsistent = EntitlementSupport.isPlainText(statusStr);
                    if (!isConsistent) statusStr = null;
                }

                // The disconnect-reason pairs are checked before the ended-status set. For
                // example, "expired" with "heartbeat_stale" becomes REPLACE even if "expired" is
                // an ended status. "error" with "gateway_excluded" becomes GATEWAY_EXCLUDED. A
                // status outside the ended set counts as CURRENT.
                if (statusStr != null) {
                    Object reasonObj = remoteSession.opt("disconnect_reason");
                    if (statusStr.equals("expired") && Intrinsics.areEqual(reasonObj, "heartbeat_stale")) {
                        state = SessionState.REPLACE;
                    } else {
                        String[] expiredErrorStatuses = {"expired", "error"};
                        if (SetsKt.setOf(expiredErrorStatuses).contains(statusStr) && Intrinsics.areEqual(reasonObj, "gateway_excluded")) {
                            state = SessionState.GATEWAY_EXCLUDED;
                        } else if (statusStr.equals("abandoned") && Intrinsics.areEqual(reasonObj, "prepared_session_expired")) {
                            state = SessionState.REPLACE;
                        } else {
                            state = endedStatuses.contains(statusStr) ? SessionState.TERMINATED : SessionState.CURRENT;
                        }
                    }
                } else {
                    state = SessionState.UNCONFIRMED;
                }
            } else {
                state = SessionState.UNCONFIRMED;
            }

            // The switch uses the enum's declaration position, so reordering SessionState
            // constants changes which exception each state produces. Only position 0 returns
            // normally.
            switch (state.ordinal()) {
                case 0:
                    return;
                case 1:
                    throw new FreshAuthorityException(false);
                case 2:
                    throw new FreshAuthorityException(true);
                case 3:
                    throw new ProbeException("VPN session is terminal");
                case 4:
                    throw new UnconfirmedTerminalException();
                default:
                    throw new IllegalEnumException();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * context must be the WorkDatabase_Impl and authStore the shared delete statement bound to the
     * work id at index 1. The delete runs inside its own transaction. The statement is released in
     * the outer finally, so it is returned even if beginning the transaction fails.
     */
    public void removeWorkById(String workId) {
        WorkDatabase db = (WorkDatabase_Impl) this.context;
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement statementFactory = (SharedSQLiteStatement) this.authStore;
        SupportSQLiteStatement statement = statementFactory.acquire();
        statement.bindString(1, workId);

        try {
            db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            statementFactory.release(statement);
        }
    }

    /**
     * Returns a connection-path outcome with network kind, phase and result, or null when any
     * precondition fails. The stored network must be non-blank and equal the active network
     * fingerprint. xray.path.path_id must be non-blank. Privacy settings must allow telemetry,
     * product metrics and route diagnostics. In the qualification phase the path must also be
     * marked qualified.
     */
    public JSONObject buildConnectionPathOutcome(GatewayApi api, JSONObject data, boolean isQualificationPhase) throws JSONException {
        String path = data.optString("local_path_network");
        Intrinsics.checkNotNullExpressionValue(path, "optString(...)");
        if (StringsKt.isBlank(path)) {
            return null;
        }

        String expectedNetwork = data.optString("local_path_network");
        Context ctx = (Context) this.context;
        String activeFp = GatewayConfigKt.activeNetworkFingerprint(ctx);

        // A path recorded on a different network than the one now active is not reported.
        if (!Intrinsics.areEqual(expectedNetwork, activeFp)) {
            return null;
        }

        JSONObject xray = data.optJSONObject("xray");
        if (xray == null) return null;

        JSONObject activePath = xray.optJSONObject("path");
        if (activePath == null) return null;

        String pathId = activePath.optString("path_id");
        Intrinsics.checkNotNullExpressionValue(pathId, "optString(...)");
        if (StringsKt.isBlank(pathId)) return null;

        Object result;
        try {
            // Any failure fetching the settings is turned into a Result failure and then into
            // null, so an unreachable settings source means no outcome rather than an error.
            OperationBudget budget = new OperationBudget(3, 1000L);
            result = (PrivacySettings) EntitlementSupport.runWithContext(budget, new PassivePathConfigTask(api));
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        PrivacySettings settingsResult = (PrivacySettings) (result instanceof Result.Failure ? null : result);

        // All three conditions are required; a telemetry level of "off" alone is enough to
        // suppress the outcome.
        boolean canTrack = settingsResult != null &&
            !settingsResult.telemetryLevel.equals("off") &&
            settingsResult.productMetrics &&
            settingsResult.routeDiagnostics;

        if (!canTrack) return null;

        String transport = GatewayConfigKt.activeTransportName(ctx);
        // In the qualification phase an unqualified path gives null even after the settings were
        // fetched.
        if (isQualificationPhase && !data.optBoolean("local_path_qualified", false)) {
            return null;
        }

        // The phase is "steady" once the relevant flag is set, otherwise "qualification".
        // Qualification calls read the reported flag; failure calls read the ever-qualified flag.
        // Example: a failure call with local_path_ever_qualified true yields phase "steady",
        // outcome "failure".
        return LayoutHelper.jsonOfPair(
            "network_kind", transport,
            "phase", (isQualificationPhase ? data.optBoolean("local_path_qualification_reported", false) : data.optBoolean("local_path_ever_qualified", false)) ? "steady" : "qualification"
        ).put("outcome", isQualificationPhase ? "success" : "failure");
    }

    /**
     * Has exactly the same effect as reportRecoveryOutcome with the same arguments.
     */
    public void reportFailure(AuthorizedRecovery client, String reasonCode, String deviceId, JSONObject payload) {
        reportRecoveryOutcome(client, reasonCode, deviceId, payload);
    }

    /**
     * Chooses the reason to report, ends the session and revokes the credential on the backend
     * while ignoring failures of either, and finally deletes the local credential. Checked
     * exceptions from the surrounding code propagate unchanged through sneakyThrow.
     */
    public void reportRecoveryOutcome(AuthorizedRecovery client, String reasonCode, String deviceId, JSONObject payload) {
        try {
            CredentialVault vault = (CredentialVault) this.helperStore;
            String credentialId = payload.optString("credential_id");
            String vpnSessionId = payload.optString("vpn_session_id");

            Set reasonCodes = GatewayFailureObservation.reasonCodes;
            GatewayFailureObservation recoveryReason = GatewayFailureRecorder.fromConfig(payload);
            // The gateway failure observation from the payload is only kept for the two listed
            // reason codes. Example: reason "android_recovery_superseded" with an observation
            // whose code is X sends X; any other reason drops the observation and sends the given
            // code.
            if (recoveryReason == null || !SetsKt.setOf(new String[]{
                "android_gateway_egress_rejected",
                "android_recovery_superseded"
            }).contains(reasonCode)) {
                recoveryReason = null;
            }

            String finalReason;
            if (recoveryReason == null || (finalReason = recoveryReason.reasonCode) == null) {
                finalReason = reasonCode;
            }

            // The local credential is deleted even when reporting to the backend fails.
            try {
                Intrinsics.checkNotNull(vpnSessionId);
                // The session is only ended when the payload's session id is plain text; the
                // credential step below runs either way.
                boolean hasSession = EntitlementSupport.isPlainText(vpnSessionId);
                AuthStateSupplier auth = client.currentAuth;
                GatewayApi api = client.api;
                if (hasSession) {
                    try {
                        VpnSessionApi manifest = api.manifestApi;
                        // With an observation the body carries a failure-phase path outcome and a
                        // copy of its details parsed from their string form, so the observation's
                        // own object is not modified. Without one the outcome is JSON null and the
                        // details are empty. client_local_tunnel marks which of these two cases
                        // applied. A null path outcome makes put remove the key.
                        JSONObject body = new JSONObject()
                            .put("device_id", deviceId)
                            .put("reason_code", finalReason)
                            .put("connection_path_outcome", recoveryReason != null ? buildConnectionPathOutcome(api, payload, false) : JSONObject.NULL)
                            .put("safe_details", (recoveryReason != null ? new JSONObject(recoveryReason.details.toString()) : new JSONObject())
                                .put("client_local_tunnel", recoveryReason != null ? "stopped_for_recovery" : "superseded"));

                        VpnSessionApi.endSession(manifest, vpnSessionId, body, (AuthSession) auth.invoke(), deviceId);
                    } catch (Throwable e) {
                        // The failure is wrapped and discarded, so a failed end-session call does
                        // not stop credential revocation.
                        ResultKt.createFailure(e);
                    }
                }

                Intrinsics.checkNotNull(credentialId);
                if (EntitlementSupport.isPlainText(credentialId)) {
                    try {
                        BillingApi.revokeCredential(api.billingApi, credentialId, finalReason, null, (AuthSession) auth.invoke(), deviceId, 4);
                    } catch (Throwable e) {
                        // A failed revocation is likewise discarded, letting the finally block
                        // delete the local credential.
                        ResultKt.createFailure(e);
                    }
                }
            } finally {
                if (EntitlementSupport.isPlainText(credentialId)) {
                    vault.deleteCredential(credentialId);
                }
            }

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Stores the backend name in context for build(); a null name is rejected immediately.
     */
    public void setBackendName(String str) {
        if (str == null) {
            throw new NullPointerException("Null backendName");
        }
        this.context = str;
    }

    /**
     * Collects every missing required property before failing, for example both null gives
     * "Missing required properties: backendName priority". The extras taken from authStore are not
     * checked.
     */
    public TransportContext build() {
        String missingFields = "";
        if (((String) this.context) == null) {
            missingFields = missingFields + " backendName";
        }
        if (((Priority) this.helperStore) == null) {
            missingFields = missingFields + " priority";
        }

        if (!missingFields.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missingFields);
        }

        return TransportContext.builder().setBackendName((String) this.context).setExtras((byte[]) this.authStore).setPriority((Priority) this.helperStore).build();
    }

    /**
     * Stores the three values unchanged; get(), build() and the Room and lifecycle methods rely on
     * this constructor with the types they cast to.
     */
    public VpnSessionManager(Object context, Object authStore, Object helperStore) {
        this.context = context;
        this.authStore = authStore;
        this.helperStore = helperStore;
    }

    public VpnSessionManager() {
        // Fills each field with its own ten-element long array.
        this(new long[10], new long[10], new long[10]);
    }

    /**
     * Leaves all three fields null; with them null, build() reports both backendName and priority
     * as missing.
     */
    public VpnSessionManager(int ignored) {}

    /**
     * Hands the session to SessionRefresher together with method references to the reader's
     * currentAuth and replaceAuth, plus an AuthCallback bound to the manager and the given
     * ObjectRef. Whether a refreshed session or null comes back is decided by SessionRefresher.
     */
    public static final AuthSession wrapWithAuthRefresh(VpnSessionManager manager, ObjectRef authHolder, AuthSession auth) {
        return SessionRefresher.refreshSession(
            auth,
            new DispatchTask(0, (AndroidTunnelStateReader) manager.authStore, AndroidTunnelStateReader.class, "currentAuth", "currentAuth()Lapp/welralio/android/core/AuthSession;", 0, 4),
            new AuthCallback(1, manager, authHolder),
            new AuthSessionFunction(2, (AndroidTunnelStateReader) manager.authStore, AndroidTunnelStateReader.class, "replaceAuth", "replaceAuth(Lapp/welralio/android/core/AuthSession;Lapp/welralio/android/core/AuthSession;)Z", 0, 1)
        );
    }

    /**
     * Waits up to 30 seconds for the task. An IOException or RuntimeException cause is rethrown
     * directly; any other cause is wrapped in an IOException. Interruption or timeout becomes
     * IOException("SERVICE_NOT_AVAILABLE").
     */
    public static Object awaitResult(Task task) {
        try {
            try {
                TimeUnit unit = TimeUnit.SECONDS;
                return AndroidUpdateUtils.await(task, 30L);
            } catch (ExecutionException executionException) {
                Throwable cause = executionException.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                }
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IOException(executionException);
            } catch (InterruptedException | TimeoutException errorOrStream) {
                throw new IOException("SERVICE_NOT_AVAILABLE", errorOrStream);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The budget is consulted first. When the check returns false, the recovery is abandoned with
     * CancellationException.
     */
    public final static void ensureNotSuperseded(OperationBudget budget, Function0 check) {
        budget.remainingMillis();
        if (!((Boolean) check.invoke()).booleanValue()) {
            throw new CancellationException("Android network recovery was superseded");
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // throwable propagates. The method never returns; its RuntimeException return type only
        // lets callers write throw sneakyThrow(e) so the compiler sees a terminating statement.
        throw (T) thrown;
    }

}
