/*
 * Checks that each server response in an Android VPN connect stays bound to one signed routing
 * contract, and reports device state along the way. fetchManifest verifies and matches the route
 * manifest and builds an app plan. prepareSessionRecord yields a RoutingAuthority;
 * parseGatewaySelection checks the gateway choice against it and yields a GatewayAuthority;
 * verifyCredential checks the credential against both. awaitRuntimeReady then polls until the
 * gateway reports the credential's configuration applied. Mismatches surface as RoutingException
 * with a ConnectBlockReason, and the caller's throwingSupplier runs between network steps, so
 * anything it throws stops the flow.
 */
package app.android.control;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.CustomProfileApi;
import app.api.GatewayApi;
import app.api.VpnSessionApi;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.LocalizedStrings;
import app.soldafen.QualityCapabilities;
import app.vpn.AndroidRouteManifest;
import app.vpn.InstalledPackageSnapshot;
import app.vpn.ProfileRouteResolver;
import app.vpn.RouteMode;
import app.vpn.VpnAllowedApplicationPlan;
import app.selection.ExactAppMatcher;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import format.StringConcat;
import heartbeat.HelperDispatcher;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import util.AndroidUpdateUtils;

/**
 * Instances hold the API client and injected helpers; the contract checks are static and work only
 * on the JSON and authority objects passed to them.
 */
public final class SessionRoutingVerifier {
    public final GatewayApi api;
    /**
     * Called with the set of package names the manifest lists; fetchManifest casts its result to
     * InstalledPackageSnapshot.
     */
    public final Function1 routeSelector;
    public final HelperDispatcher planner;
    /**
     * Verifies manifest signatures with keys loaded through the custom profile API's signingKeys
     * call.
     */
    public final TrustedManifestVerifier signingKeyCache;
    /**
     * Returns a Number read as nanoseconds: awaitRuntimeReady adds 25,000,000,000 to it for its
     * deadline and divides differences by 1,000,000 to get milliseconds.
     */
    public final Function0 clock;
    /**
     * Called with a millisecond count to pause between readiness polls.
     */
    public final Function1 sleeper;
    public final PathOutcomeStore pathMemory;

    public SessionRoutingVerifier(GatewayApi gatewayApi, Function1 routeSelector, HelperDispatcher helperDispatcher, int i) {
        // Bit 2 of the mask selects the default planner.
        helperDispatcher = (i & 4) != 0 ? new HelperDispatcher(4) : helperDispatcher;
        // The signing-key lookup is bound to the same customProfiles API object that fetchManifest
        // later asks for the manifest.
        TrustedManifestVerifier trustedManifestVerifier = new TrustedManifestVerifier(new ActionAdapter(1, gatewayApi.customProfiles, CustomProfileApi.class, "signingKeys", "signingKeys(Lapp/welralio/android/core/CorrelationContext;)Lorg/json/JSONObject;", 0, 0));
        // Clock, sleeper and path store are the default singletons here; no constructor argument
        // replaces them.
        NanoTimeClock nanoTimeClock = NanoTimeClock.INSTANCE;
        ThreadSleeper threadSleeper = ThreadSleeper.INSTANCE;
        PathOutcomeStore pathOutcomeStore = PathOutcomeStore.DEFAULT;
        this.api = gatewayApi;
        this.routeSelector = routeSelector;
        this.planner = helperDispatcher;
        this.signingKeyCache = trustedManifestVerifier;
        this.clock = nanoTimeClock;
        this.sleeper = threadSleeper;
        this.pathMemory = pathOutcomeStore;
    }

    // Polls the gateway for up to 25 seconds until the issued credential configuration is applied.
    public final void awaitRuntimeReady(String str, String str2, int i, CorrelationContext correlationContext, Function0 throwingSupplier) {
        try {
            Function0 throwingSupplier2 = this.clock;
            // Deadline example: if the clock reads 1,000,000,000 ns, the loop keeps polling while
            // it reads below 26,000,000,000 ns.
            long jLongValue = ((Number) throwingSupplier2.invoke()).longValue() + 25000000000L;
            Exception exc = null;
            String string = null;
            while (((Number) throwingSupplier2.invoke()).longValue() < jLongValue) {
                // Runs the caller's check before each request; anything it throws ends the wait at
                // once.
                throwingSupplier.invoke();
                JSONObject jSONObjectD;
                try {
                    jSONObjectD = this.api.regionsApi.runtimeReadiness(str, i, correlationContext);
                } catch (Exception e) {
                    // Kept so that, if the deadline passes during retries, the last transport
                    // error is rethrown instead of a generic timeout.
                    exc = e;
                    throwingSupplier.invoke();
                    // Only transient HTTP failures are retried, and not once the thread is
                    // interrupted; anything else propagates unchanged.
                    if (!ConnectHelpers.isTransientHttpFailure(e) || Thread.currentThread().isInterrupted()) {
                        throw e;
                    }
                    // Remaining time in milliseconds: 1,200,000,000 ns left gives 1200, so the
                    // pause is min(500, 1200) = 500 ms.
                    long jLongValue3 = (jLongValue - ((Number) throwingSupplier2.invoke()).longValue()) / 1000000;
                    if (jLongValue3 > 0) {
                        this.sleeper.invoke(Math.min(500L, jLongValue3));
                        continue;
                    }
                    // No time left: leave the loop with exc still set so it is rethrown below.
                    break;
                }
                throwingSupplier.invoke();
                // A response that arrives at or after the deadline is rejected with
                // SocketTimeoutException, even if it says ready.
                if (((Number) throwingSupplier2.invoke()).longValue() >= jLongValue) {
                    throw new SocketTimeoutException("Runtime readiness response arrived after the deadline");
                }
                // The response must name this credential, gateway and expected config version
                // before its ready flag is believed; otherwise ROUTING_CONTRACT_MISMATCH is
                // thrown.
                checkRuntimeReadiness(jSONObjectD, str, str2, i);
                // Both the boolean flag and the state string must agree on ready.
                if (jSONObjectD.optBoolean("ready", false) && Intrinsics.areEqual(jSONObjectD.optString("state"), "ready")) {
                    return;
                }
                // Reason kept for the final timeout message; a blank or missing reason_code
                // becomes runtime_config_ack_pending.
                string = jSONObjectD.optString("reason_code");
                if (StringsKt.isBlank(string)) {
                    string = null;
                }
                if (string == null) {
                    string = "runtime_config_ack_pending";
                }
                // A failed state ends polling immediately with GATEWAY_RUNTIME_NOT_READY instead
                // of waiting out the deadline.
                if (Intrinsics.areEqual(jSONObjectD.optString("state"), "failed")) {
                    throw new RoutingException(ConnectBlockReason.GATEWAY_RUNTIME_NOT_READY, LocalizedStrings.format("\u0421\u0435\u0440\u0432\u0435\u0440 VPN \u043e\u0442\u043a\u043b\u043e\u043d\u0438\u043b \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0434\u043e\u0441\u0442\u0443\u043f\u0430: {0}", string), null);
                }
                // Server-suggested pause clamped to 250–1000 ms with a default of 500: 5000
                // becomes 1000 and 100 becomes 250.
                long jI = RangesKt.coerceIn(jSONObjectD.optLong("retry_after_ms", 500L), 250L, 1000L);
                long jLongValue2 = (jLongValue - ((Number) throwingSupplier2.invoke()).longValue()) / 1000000;
                if (jLongValue2 <= 0) {
                    // Cleared after a valid response so an earlier transport error does not hide
                    // the pending reason.
                    exc = null;
                    break;
                }
                // The pause never runs past the deadline: with 300 ms left and a suggested 1000,
                // it sleeps 300.
                this.sleeper.invoke(Math.min(jI, jLongValue2));
                exc = null;
            }
            // Outcome order after the loop: a last transport error wins, then no response at all
            // gives SocketTimeoutException, otherwise the last pending reason is reported.
            if (exc != null) {
                throw exc;
            }
            if (string == null) {
                throw new SocketTimeoutException("Runtime readiness deadline elapsed without a response");
            }
            throw new RoutingException(ConnectBlockReason.GATEWAY_RUNTIME_NOT_READY, LocalizedStrings.format("\u0421\u0435\u0440\u0432\u0435\u0440 VPN \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0432\u043e\u0432\u0440\u0435\u043c\u044f: {0}", string), null);
        } catch (Throwable throwable) {
            // Lets checked exceptions such as IOException leave unchanged even though the method
            // declares none.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Same behaviour as awaitRuntimeReady under another name.
     */
    public final void timeLimitedStageForTelemetry(String str, String str2, int i, CorrelationContext correlationContext, Function0 throwingSupplier) {
        awaitRuntimeReady(str, str2, i, correlationContext, throwingSupplier);
    }

    public final ManifestScope fetchManifest(ConnectParams connectParams, String str, CorrelationContext correlationContext, ConnectTimer connectTimer, Function0 throwingSupplier) throws IOException, JSONException {
        throwingSupplier.invoke();
        CustomProfileApi customProfileApi = this.api.customProfiles;
        String profileRef = connectParams.profileRef;
        String profileRefType = connectParams.profileRefType;
        RouteMode routeMode = connectParams.routeMode;
        // Resolves the effective route mode from the profile reference; its wire name, or null
        // when none resolves, is sent with the request.
        RouteMode resolvedRouteMode = ProfileRouteResolver.resolve(profileRef, profileRefType, routeMode);
        String requestedRouteMode = resolvedRouteMode != null ? resolvedRouteMode.wireName : null;
        // The final flag is true only when the device's capability hash equals
        // QualityCapabilities.routingTag(true).
        JSONObject jSONObjectFetchManifest = customProfileApi.fetchManifest(profileRef, profileRefType, str, requestedRouteMode, Intrinsics.areEqual(connectParams.device.capabilityHash, QualityCapabilities.routingTag(true)), correlationContext);
        throwingSupplier.invoke();
        // The response may wrap the manifest in a "manifest" object or be the manifest itself;
        // both forms are accepted.
        JSONObject jSONObjectOptJSONObject = jSONObjectFetchManifest.optJSONObject("manifest");
        if (jSONObjectOptJSONObject == null) {
            jSONObjectOptJSONObject = jSONObjectFetchManifest;
        }
        // Identity is checked before any signature work: type, reference and platform must all
        // match exactly, with missing fields read as empty strings.
        if (!Intrinsics.areEqual(jSONObjectOptJSONObject.optString("profile_ref_type"), profileRefType) || !Intrinsics.areEqual(jSONObjectOptJSONObject.optString("profile_ref"), profileRef) || !Intrinsics.areEqual(jSONObjectOptJSONObject.optString("platform"), "android")) {
            throw routingMismatchError("Manifest identity does not match the selected Android profile");
        }
        // Signature verification happens inside; a failed verification becomes MANIFEST_INVALID.
        AndroidRouteManifest androidRouteManifestParseManifestRoute = parseManifestRoute(jSONObjectOptJSONObject, correlationContext);
        // Compared with the requested mode, not the resolved one; with no requested mode any
        // signed mode is accepted.
        if (routeMode != null && androidRouteManifestParseManifestRoute.routeMode != routeMode) {
            throw routingMismatchError("Manifest authority did not grant the requested Android route mode");
        }
        Set set = connectParams.selectedApps;
        // With no selected app set the exact-app check is skipped.
        if (set != null && !ExactAppMatcher.matches(androidRouteManifestParseManifestRoute, set)) {
            throw routingMismatchError("Signed Android exact-app manifest does not match the selected applications");
        }
        if (connectTimer != null) {
            // Marked only after identity, signature, route mode and app checks have all passed.
            connectTimer.mark(ConnectionEvent.MANIFEST_VALIDATED);
        }
        LinkedHashSet allPackages = androidRouteManifestParseManifestRoute.getAllPackages();
        // The snapshot covers only packages the manifest names.
        InstalledPackageSnapshot installedPackageSnapshot = (InstalledPackageSnapshot) this.routeSelector.invoke(allPackages);
        VpnAllowedApplicationPlan vpnAllowedApplicationPlanBuildAppRules = HelperDispatcher.buildAppRules(androidRouteManifestParseManifestRoute, installedPackageSnapshot, connectParams.appPreferences);
        // An incomplete plan means some required application is not installed; the message shown
        // is localized.
        if (!vpnAllowedApplicationPlanBuildAppRules.isComplete()) {
            throw new RoutingException(ConnectBlockReason.ANDROID_APP_MISSING, LocalizedStrings.format("\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u043d\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u044b"), null);
        }
        throwingSupplier.invoke();
        // Bundles the raw manifest JSON, parsed manifest, snapshot and plan for later steps.
        return new ManifestScope(jSONObjectOptJSONObject, androidRouteManifestParseManifestRoute, installedPackageSnapshot, vpnAllowedApplicationPlanBuildAppRules);
    }

    public final AndroidConnectWorkflowResult startSession(ConnectParams connectParams, CorrelationContext correlationContext, ConnectTimer connectTimer, Function0 throwingSupplier) {
        OperationBudget operationBudget = connectParams.operationBudget;
        // The last argument picks the flow variant: 0 here, 1 in startSessionBlocking.
        ConnectFlowTask connectFlowTask = new ConnectFlowTask(this, connectParams, correlationContext, connectTimer, throwingSupplier, operationBudget, 0);
        // With an operation budget the task runs through ConnectHelpers.runWithContext; without
        // one it runs directly on the calling thread.
        return operationBudget == null ? (AndroidConnectWorkflowResult) connectFlowTask.invoke() : (AndroidConnectWorkflowResult) ConnectHelpers.runWithContext(operationBudget, connectFlowTask);
    }

    public final AndroidConnectWorkflowResult startSessionBlocking(ConnectParams connectParams, CorrelationContext correlationContext, ConnectTimer connectTimer, Function0 throwingSupplier) {
        // Fresh correlation ids are made only when no idempotency key exists, so a repeated call
        // that reuses a context keeps its key.
        CorrelationContext correlationContextWithNewIds = correlationContext.idempotencyKey == null ? correlationContext.withNewIds() : correlationContext;
        OperationBudget operationBudget = connectParams.operationBudget;
        ConnectFlowTask connectFlowTask = new ConnectFlowTask(this, connectParams, correlationContextWithNewIds, connectTimer, throwingSupplier, operationBudget, 1);
        return operationBudget == null ? (AndroidConnectWorkflowResult) connectFlowTask.invoke() : (AndroidConnectWorkflowResult) ConnectHelpers.runWithContext(operationBudget, connectFlowTask);
    }

    /** The connect of a UI attempt with the entitlement the app holds: the single connection bundle. */
    public final AndroidConnectWorkflowResult connectWithCachedEntitlement(ConnectParams connectParams, CorrelationContext correlationContext, ConnectTimer connectTimer, Function0 throwingSupplier) {
        // Uses the variant that fills in correlation ids when the context has no idempotency key.
        return startSessionBlocking(connectParams, correlationContext, connectTimer, throwingSupplier);
    }

    /** The connect after the entitlement was fetched again: prepare, select and credential one by one. */
    public final AndroidConnectWorkflowResult connect(ConnectParams connectParams, CorrelationContext correlationContext, ConnectTimer connectTimer, Function0 throwingSupplier) {
        // Uses the variant that passes the correlation context on as given.
        return startSession(connectParams, correlationContext, connectTimer, throwingSupplier);
    }

    public final void disconnectStaleSession(ConnectParams connectParams, String str, CorrelationContext correlationContext, Function0 throwingSupplier) throws JSONException {
        throwingSupplier.invoke();
        GatewayApi gatewayApi = this.api;
        // Asks only for active sessions of this device.
        JSONObject active_sessions_for$default = VpnSessionApi.listActiveSessionsFor$default(gatewayApi.manifestApi, str, correlationContext, null, null, 28);
        throwingSupplier.invoke();
        // No active session: nothing to replace.
        if (!active_sessions_for$default.optBoolean("active", false)) {
            return;
        }
        JSONObject jSONObjectOptJSONObject = active_sessions_for$default.optJSONObject("session");
        if (jSONObjectOptJSONObject == null) {
            throw routingMismatchError("Active internet-agent session response is incomplete");
        }
        String strOptString = jSONObjectOptJSONObject.optString("vpn_session_id");
        // An identifier failing isPlainText is treated as absent and rejected.
        if (!ConnectHelpers.isPlainText(strOptString)) {
            strOptString = null;
        }
        if (strOptString == null) {
            throw routingMismatchError("Active internet-agent session has no identifier");
        }
        // Refuses to disconnect the tunnel this client is still running; the caller must stop it
        // first.
        if (strOptString.equals(connectParams.currentSessionId)) {
            throw routingMismatchError("The current Android tunnel must be disconnected before preparing another session");
        }
        GatewayFailureObservation gatewayFailureObservation = connectParams.failureObservation;
        GatewayFailureObservation value = null;
        // A recorded failure is used only when it names this same session id; otherwise its reason
        // and details are ignored.
        if (gatewayFailureObservation != null && gatewayFailureObservation.vpnSessionId.equals(strOptString)) {
            value = gatewayFailureObservation;
        }
        JSONObject jSONObjectDevice = LayoutHelper.jsonOf("device_id", str);
        String reasonCode;
        if (value == null || (reasonCode = value.reasonCode) == null) {
            reasonCode = "android_stale_session_replaced";
        }
        // Details are copied by re-parsing their JSON text, so the puts do not change the
        // observation's own object; client_local_tunnel tells the server whether the local tunnel
        // was stopped for recovery or absent.
        JSONObject jSONObjectPut = jSONObjectDevice.put("reason_code", reasonCode).put("safe_details", (value != null ? new JSONObject(value.details.toString()) : new JSONObject()).put("client_local_tunnel", value != null ? "stopped_for_recovery" : "absent_before_connect").put("replacement_requested", true));
        AuthSession authSession = connectParams.authSession;
        // The disconnect carries the auth session and device id along with the reason body.
        gatewayApi.manifestApi.disconnect(strOptString, jSONObjectPut, correlationContext, authSession, str);
    }

    public final void reportDeviceState(String str, String str2, String str3, InstalledPackageSnapshot installedPackageSnapshot, CorrelationContext correlationContext, Function0 throwingSupplier, boolean z) throws JSONException {
        throwingSupplier.invoke();
        GatewayApi gatewayApi = this.api;
        // When the flag is set, the VPN permission grant is posted before the app snapshot.
        if (z) {
            VpnSessionApi vpnSessionApi = gatewayApi.manifestApi;
            JSONArray jSONArrayPut = new JSONArray().put(LayoutHelper.jsonOfPair("permission_type", "vpn_permission", "permission_state", "granted").put("safe_details", new JSONObject().put("source", "android_vpn_service_prepare")));
            // The device id is URI-encoded so it stays a single path segment.
            String permissionsPath = StringConcat.concat("/v1/devices/", AndroidUpdateUtils.encodeUriComponent(str), "/permissions");
            ApiClient.requestWithDefaults(vpnSessionApi.client, "POST", vpnSessionApi.baseUrl, permissionsPath, jSONArrayPut, correlationContext, null, null, 448);
        }
        // Sorting makes the summary, and so its hash, independent of the snapshot's iteration
        // order.
        Iterable iterable = CollectionsKt.sorted(installedPackageSnapshot.packages);
        // Summary layout: str3, ':', str2, then each package on its own line; "a", "p" and
        // packages {b, a} give "a:p\na\nb".
        StringBuilder sb = new StringBuilder();
        sb.append(str3);
        sb.append(':');
        sb.append(str2);
        for (String packageName : (Iterable<String>) iterable) {
            sb.append('\n');
            sb.append(packageName);
        }
        String string = sb.toString();
        throwingSupplier.invoke();
        VpnSessionApi vpnSessionApi2 = gatewayApi.manifestApi;
        // The summary is sent as a hex SHA-256 digest prefixed "sha256:", next to the per-package
        // list built below.
        JSONObject jSONObjectPut2 = new JSONObject().put("installed_app_summary_hash", "sha256:".concat(HexDigest.sha256Hex(string)));
        JSONArray jSONArray = new JSONArray();
        for (String packageName : (Iterable<String>) iterable) {
            // Each package is reported as installed and attributed to a signed manifest match
            // under profile str2.
            jSONArray.put(LayoutHelper.jsonOfPair("profile_ref", str2, "package_name", packageName).put("installed", true).put("source", "signed_manifest_match"));
        }
        JSONObject jSONObjectPut3 = jSONObjectPut2.put("package_matches", jSONArray);
        String snapshotsPath = StringConcat.concat("/v1/devices/", AndroidUpdateUtils.encodeUriComponent(str), "/installed-app-snapshots");
        ApiClient.requestWithDefaults(vpnSessionApi2.client, "POST", vpnSessionApi2.baseUrl, snapshotsPath, jSONObjectPut3, correlationContext, null, null, 448);
    }

    public final String findResumableSessionId(ConnectParams connectParams, String str, CorrelationContext correlationContext, int i) {
        // Asks for the device's current session together with its connection operation.
        JSONObject jSONObject = this.api.manifestApi.currentSession(str, correlationContext, connectParams.authSession, str, true);
        JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("connection_operation");
        if (jSONObjectOptJSONObject != null) {
            JSONObject jSONObjectOptJSONObject2 = jSONObject.optJSONObject("session");
            // active must be exactly the JSON boolean true; any missing object or failed check
            // below returns null.
            if (jSONObjectOptJSONObject2 != null && Intrinsics.areEqual(jSONObject.opt("active"), Boolean.TRUE)) {
                String strOptString = jSONObjectOptJSONObject.optString("operation_id");
                OperationBudget operationBudget = connectParams.operationBudget;
                // Without an operation budget the expected id is null, and optString never returns
                // null, so nothing is resumed; candidate_index is compared with equals on the raw
                // JSON value, so it must box to the same type as i.
                if (Intrinsics.areEqual(strOptString, operationBudget != null ? operationBudget.operationId : null) && Intrinsics.areEqual(jSONObjectOptJSONObject.opt("candidate_index"), i) && Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("device_id"), str)) {
                    String strOptString2 = jSONObjectOptJSONObject2.optString("vpn_session_id");
                    // A session already owned by this client is not offered for resume.
                    if (ConnectHelpers.isPlainText(strOptString2) && !strOptString2.equals(connectParams.currentSessionId)) {
                        return strOptString2;
                    }
                }
            }
        }
        return null;
    }

    public final String findUncertainSessionId(ConnectParams connectParams, String str, CorrelationContext correlationContext, Integer i) {
        // The index is unboxed on the call, so a null i throws NullPointerException.
        return findResumableSessionId(connectParams, str, correlationContext, i);
    }

    /**
     * Returns rather than throws, so call sites read "throw routingMismatchError(...)".
     */
    public static RoutingException routingMismatchError(String msg) {
        return new RoutingException(ConnectBlockReason.ROUTING_CONTRACT_MISMATCH, msg, null);
    }

    public static RoutingException manifestInvalidError(ManifestVerificationException e) {
        ConnectBlockReason connectBlockReason = ConnectBlockReason.MANIFEST_INVALID;
        // Locale.ROOT keeps the lower-casing independent of device language; a reason constant
        // FOO_BAR appears as foo_bar.
        String lowerCase = e.reason.name().toLowerCase(Locale.ROOT);
        return new RoutingException(connectBlockReason, "Profile Rule manifest verification failed: ".concat(lowerCase), null);
    }

    public static final JSONObject fetchManifestWithRetry(SessionRoutingVerifier sessionRoutingVerifier, JSONObject jSONObject, CorrelationContext correlationContext, Ref.BooleanRef activationState, ChainedAction chainedAction) throws IOException, JSONException {
        try {
            VpnSessionApi vpnSessionApi = sessionRoutingVerifier.api.manifestApi;
            return vpnSessionApi.connectBundle(jSONObject, correlationContext);
        } catch (IOException e) {
            // Set on any IO failure of the first attempt, before deciding whether to retry, so the
            // caller learns of that failure even when the retry succeeds.
            activationState.element = true;
            if (!ConnectHelpers.isRetryableIoException(e)) {
                throw e;
            }
            // Runs the caller's action between attempts; exactly one retry follows, and its errors
            // propagate.
            chainedAction.invoke();
            VpnSessionApi vpnSessionApi2 = sessionRoutingVerifier.api.manifestApi;
            return vpnSessionApi2.connectBundle(jSONObject, correlationContext);
        }
    }

    public static JSONObject requestConnectBundle(SessionRoutingVerifier sessionRoutingVerifier, JSONObject jSONObject, CorrelationContext correlationContext, Ref.BooleanRef activationState, ChainedAction chainedAction) throws IOException, JSONException {
        // Same behaviour as fetchManifestWithRetry.
        return fetchManifestWithRetry(sessionRoutingVerifier, jSONObject, correlationContext, activationState, chainedAction);
    }

    public final AndroidRouteManifest verifyManifest(JSONObject jSONObject, CorrelationContext correlationContext) throws IOException, JSONException {
        // Same behaviour as parseManifestRoute.
        return parseManifestRoute(jSONObject, correlationContext);
    }

    public final AndroidRouteManifest parseManifestRoute(JSONObject jSONObject, CorrelationContext correlationContext) throws IOException, JSONException {
        try {
            // The signature is checked first, so content that fails verification is never parsed
            // into a route manifest.
            this.signingKeyCache.verify(jSONObject, correlationContext);
            return ConnectHelpers.parseRouteManifest(jSONObject);
        } catch (ManifestVerificationException e) {
            throw manifestInvalidError(e);
        } catch (IllegalArgumentException e2) {
            throw new RoutingException(ConnectBlockReason.MANIFEST_INVALID, "Profile Rule returned an invalid signed Android route manifest", null);
        }
    }

    public static void checkRoutingContract(JSONObject jSONObject, ConnectParams connectParams, AndroidRouteManifest androidRouteManifest) {
        // contract_version must be exactly 1 (missing reads 0), profile fields must match the
        // request, route_mode and traffic_scope must match the signed manifest, and the stated
        // hash must equal the hash recomputed from the same object.
        if (jSONObject.optInt("contract_version", 0) != 1 || !Intrinsics.areEqual(jSONObject.optString("platform"), "android") || !Intrinsics.areEqual(jSONObject.optString("profile_ref_type"), connectParams.profileRefType) || !Intrinsics.areEqual(jSONObject.optString("profile_ref"), connectParams.profileRef) || !Intrinsics.areEqual(jSONObject.optString("route_mode"), androidRouteManifest.routeMode.wireName) || !Intrinsics.areEqual(jSONObject.optString("traffic_scope"), androidRouteManifest.trafficScope.wireName) || !Intrinsics.areEqual(jSONObject.optString("routing_contract_hash"), computeRoutingContractHash(jSONObject))) {
            throw routingMismatchError("Routing contract tuple does not match the selected profile");
        }
    }

    public static void verifyCredential(JSONObject jSONObject, RoutingAuthority routingAuthority, GatewayAuthority gatewayAuthority) {
        // The credential may arrive wrapped in credential_grant or bare.
        JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("credential_grant");
        if (jSONObjectOptJSONObject != null) {
            jSONObject = jSONObjectOptJSONObject;
        }
        JSONObject jSONObjectOptJSONObject2 = jSONObject.optJSONObject("scope");
        if (jSONObjectOptJSONObject2 == null) {
            throw routingMismatchError("Credential scope is missing");
        }
        JSONObject jSONObjectOptJSONObject3 = jSONObject.optJSONObject("connection_config");
        if (jSONObjectOptJSONObject3 == null) {
            throw routingMismatchError("Credential connection_config is missing");
        }
        JSONObject jSONObjectOptJSONObject4 = jSONObject.optJSONObject("gateway");
        if (jSONObjectOptJSONObject4 == null) {
            throw routingMismatchError("Credential gateway is missing");
        }
        // secret_material is required here because it holds the expiry.
        JSONObject jSONObjectOptJSONObject5 = jSONObject.optJSONObject("secret_material");
        if (jSONObjectOptJSONObject5 == null) {
            throw routingMismatchError("Credential expiration authority is missing");
        }
        String string = jSONObjectOptJSONObject5.optString("expires_at");
        if (string != null && StringsKt.isBlank(string)) {
            string = null;
        }
        if (string == null) {
            throw routingMismatchError("Credential expiration authority is missing");
        }
        Instant expiresAt;
        try {
            // Expiry must be an ISO-8601 instant; a parse failure is treated like a missing value.
            expiresAt = Instant.parse(string);
        } catch (Throwable e) {
            expiresAt = null;
        }
        if (expiresAt == null) {
            throw routingMismatchError("Credential expiration authority is missing");
        }
        String strOptString = jSONObjectOptJSONObject2.optString("scope_hash");
        // Status must be issued or active and expiry strictly after now; every scope field must
        // equal the prepared routing authority or the selected gateway, and since missing keys
        // read as "" or 0, an absent field fails unless the authority holds that same default.
        if (!ArraysKt.toSet(new String[]{"issued", "active"}).contains(jSONObject.optString("status")) || !expiresAt.isAfter(Instant.now()) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("tenant_id"), routingAuthority.tenantId) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("user_id"), routingAuthority.userId) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("device_id"), routingAuthority.deviceId) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("vpn_session_id"), routingAuthority.vpnSessionId) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("platform"), "android") || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("profile_ref_type"), routingAuthority.profileRefType) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("profile_id"), routingAuthority.profileRef) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("rule_version"), routingAuthority.ruleVersion) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("route_mode"), routingAuthority.routeMode) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("traffic_scope"), routingAuthority.trafficScope) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("manifest_content_hash"), routingAuthority.manifestDigest) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("routing_contract_hash"), routingAuthority.routingContractHash) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("session_binding_hash"), routingAuthority.sessionBindingHash) || jSONObjectOptJSONObject2.optInt("session_generation", 0) != routingAuthority.sessionGeneration || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("gateway_id"), gatewayAuthority.gatewayId) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("region_id"), gatewayAuthority.regionId) || jSONObjectOptJSONObject2.optInt("placement_epoch", 0) != gatewayAuthority.placementEpoch) {
            throw routingMismatchError("Credential is broader than the prepared routing contract");
        }
        // scope_hash must be plain text, and the gateway block must name the same gateway and
        // region.
        if (!ConnectHelpers.isPlainText(strOptString) || !Intrinsics.areEqual(jSONObjectOptJSONObject4.optString("gateway_id"), gatewayAuthority.gatewayId) || !Intrinsics.areEqual(jSONObjectOptJSONObject4.optString("region_id"), gatewayAuthority.regionId)) {
            throw routingMismatchError("Credential is broader than the prepared routing contract");
        }
        String strOptString2 = jSONObjectOptJSONObject4.optString("pool_id");
        if (!ConnectHelpers.isPlainText(strOptString2)) {
            // A pool_id failing isPlainText counts as null, which then matches only a null poolId
            // in the authority.
            strOptString2 = null;
        }
        // connection_config must repeat the scope_hash and contract fields, so the config cannot
        // describe a scope other than the grant's.
        if (!Intrinsics.areEqual(strOptString2, gatewayAuthority.poolId) || jSONObjectOptJSONObject4.optInt("placement_epoch", 0) != gatewayAuthority.placementEpoch || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("scope_hash"), strOptString) || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("profile_ref_type"), routingAuthority.profileRefType) || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("profile_ref"), routingAuthority.profileRef) || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("route_mode"), routingAuthority.routeMode) || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("traffic_scope"), routingAuthority.trafficScope) || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("manifest_content_hash"), routingAuthority.manifestDigest) || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("routing_contract_hash"), routingAuthority.routingContractHash) || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("session_binding_hash"), routingAuthority.sessionBindingHash) || jSONObjectOptJSONObject3.optInt("session_generation", 0) != routingAuthority.sessionGeneration || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("region_id"), gatewayAuthority.regionId)) {
            throw routingMismatchError("Credential is broader than the prepared routing contract");
        }
        String strOptString3 = jSONObjectOptJSONObject3.optString("pool_id");
        if (!ConnectHelpers.isPlainText(strOptString3)) {
            strOptString3 = null;
        }
        // runtime_config_version may be newer than the lease but not older: with a lease at 3, 4
        // passes and 2 fails.
        if (!Intrinsics.areEqual(strOptString3, gatewayAuthority.poolId) || jSONObjectOptJSONObject3.optInt("placement_epoch", 0) != gatewayAuthority.placementEpoch || !Intrinsics.areEqual(jSONObjectOptJSONObject3.optString("selection_id"), gatewayAuthority.selectionId) || ConnectHelpers.readPositiveInt("runtime_config_version", jSONObjectOptJSONObject3) < gatewayAuthority.runtimeConfigVersion) {
            throw routingMismatchError("Credential is broader than the prepared routing contract");
        }
        JSONObject jSONObjectOptJSONObject6 = jSONObject.optJSONObject("secret_material");
        JSONObject xray;
        // Missing secret xray data becomes an empty object, so the path checks below fail with a
        // mismatch rather than a null dereference.
        if (jSONObjectOptJSONObject6 == null || (xray = jSONObjectOptJSONObject6.optJSONObject("xray")) == null) {
            xray = new JSONObject();
        }
        JSONObject jSONObjectOptJSONObject7 = jSONObjectOptJSONObject3.optJSONObject("xray");
        JSONObject jSONObjectOptJSONObject8 = jSONObjectOptJSONObject7 != null ? jSONObjectOptJSONObject7.optJSONObject("path") : null;
        JSONObject jSONObjectOptJSONObject9 = xray.optJSONObject("path");
        JSONObject jSONObject2 = gatewayAuthority.path;
        // No path was selected: the credential must carry no path in either place.
        if (jSONObject2 == null) {
            if (jSONObjectOptJSONObject8 == null && jSONObjectOptJSONObject9 == null) {
                return;
            }
            throw routingMismatchError("Credential path profile differs from the selected path");
        }
        if (jSONObjectOptJSONObject8 == null || jSONObjectOptJSONObject9 == null) {
            throw routingMismatchError("Credential path profile differs from the selected path");
        }
        List listN = ArraysKt.asList(new String[]{"path_id", "profile_id", "profile_revision", "topology", "transport", "security"});
        if (!listN.isEmpty()) {
            for (String str : (List<String>) listN) {
                // Each listed key must exist in the selected path and equal, by Object.equals on
                // the raw JSON values, the same key in both credential paths; 1 and "1" do not
                // match.
                if (!jSONObject2.has(str) || !Intrinsics.areEqual(jSONObject2.opt(str), jSONObjectOptJSONObject8.opt(str)) || !Intrinsics.areEqual(jSONObject2.opt(str), jSONObjectOptJSONObject9.opt(str))) {
                    throw routingMismatchError("Credential path profile differs from the selected path");
                }
            }
        }
        // path_id must be exactly 64 lowercase hex characters, and topology one of the two listed
        // values.
        Pattern patternCompile = Pattern.compile("[a-f0-9]{64}");
        String strOptString4 = jSONObject2.optString("path_id");
        if (!patternCompile.matcher(strOptString4).matches() || !ArraysKt.toSet(new String[]{"direct", "l4_relay"}).contains(jSONObject2.optString("topology"))) {
            throw routingMismatchError("Credential path profile differs from the selected path");
        }
        JSONObject jSONObjectOptJSONObject10 = xray.optJSONObject("transport");
        // The secret transport's network and security must match the path's transport and
        // security.
        if (jSONObjectOptJSONObject10 == null || !Intrinsics.areEqual(jSONObject2.optString("transport"), jSONObjectOptJSONObject10.optString("network")) || !Intrinsics.areEqual(jSONObject2.optString("security"), jSONObjectOptJSONObject10.optString("security"))) {
            throw routingMismatchError("Credential path profile differs from the selected path");
        }
        String strOptString5 = jSONObject2.optString("profile_id");
        if (strOptString5 != null) {
            // Each known profile returns only when all its conditions hold; falling out of the
            // switch throws below.
            switch (strOptString5) {
                case "raw-reality-v1":
                    // raw-reality-v1 needs a positive revision with raw network and reality
                    // security.
                    if (jSONObject2.optInt("profile_revision") > 0 && Intrinsics.areEqual(jSONObjectOptJSONObject10.optString("network"), "raw") && Intrinsics.areEqual(jSONObjectOptJSONObject10.optString("security"), "reality")) {
                        return;
                    }
                    break;
                case "xhttp-h2-tls-v1":
                    // xhttp-h2-tls-v1 needs tls and settings objects, a positive revision, a
                    // non-blank serverName, allowInsecure false, alpn exactly ["h2"], mode
                    // packet-up, a path starting with "/", and flow blank or the text "null".
                    JSONObject tls = jSONObjectOptJSONObject10.optJSONObject("tls");
                    if (tls != null) {
                        JSONObject settings = jSONObjectOptJSONObject10.optJSONObject("settings");
                        if (settings != null && jSONObject2.optInt("profile_revision") > 0 && Intrinsics.areEqual(jSONObjectOptJSONObject10.optString("network"), "xhttp") && Intrinsics.areEqual(jSONObjectOptJSONObject10.optString("security"), "tls")) {
                            String strOptString6 = tls.optString("serverName");
                            if (!StringsKt.isBlank(strOptString6) && !tls.optBoolean("allowInsecure")) {
                                JSONArray jSONArrayOptJSONArray = tls.optJSONArray("alpn");
                                if (jSONArrayOptJSONArray != null && jSONArrayOptJSONArray.length() == 1 && Intrinsics.areEqual(jSONArrayOptJSONArray.optString(0), "h2") && Intrinsics.areEqual(settings.optString("mode"), "packet-up")) {
                                    String strOptString7 = settings.optString("path");
                                    if (StringsKt.startsWith(strOptString7, "/", false)) {
                                        String strOptString8 = xray.optString("flow");
                                        if (StringsKt.isBlank(strOptString8) || strOptString8.equals("null")) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case "legacy":
                    // legacy needs revision exactly 0; a missing revision reads -1 and fails.
                    if (jSONObject2.optInt("profile_revision", -1) == 0) {
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached by unknown profile ids and by any failed profile condition.
        throw routingMismatchError("Credential path profile differs from the selected path");
    }

    public static GatewayAuthority parseGatewaySelection(JSONObject jSONObject, RoutingAuthority routingAuthority, String str) {
        // Accepts the selection wrapped in gateway_selection or bare.
        JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("gateway_selection");
        if (jSONObjectOptJSONObject != null) {
            jSONObject = jSONObjectOptJSONObject;
        }
        JSONObject jSONObjectOptJSONObject2 = jSONObject.optJSONObject("routing_contract");
        if (jSONObjectOptJSONObject2 == null) {
            throw routingMismatchError("Gateway routing_contract is missing");
        }
        // The selection's contract must be version 1, match the prepared authority field by field,
        // hash to its stated value, and carry the same session binding hash and generation, so the
        // gateway choice cannot alter the contract.
        if (jSONObjectOptJSONObject2.optInt("contract_version", 0) != 1 || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("profile_ref_type"), routingAuthority.profileRefType) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("profile_ref"), routingAuthority.profileRef) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("route_mode"), routingAuthority.routeMode) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("traffic_scope"), routingAuthority.trafficScope) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("routing_contract_hash"), computeRoutingContractHash(jSONObjectOptJSONObject2)) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("routing_contract_hash"), routingAuthority.routingContractHash) || !Intrinsics.areEqual(jSONObject.optString("session_binding_hash"), routingAuthority.sessionBindingHash) || jSONObject.optInt("session_generation", 0) != routingAuthority.sessionGeneration) {
            throw routingMismatchError("Gateway selection changed the prepared routing contract");
        }
        String strOptString = jSONObject.optString("gateway_id");
        JSONObject jSONObjectOptJSONObject3 = jSONObject.optJSONObject("region");
        // A missing region object gives an empty region id.
        String strOptString2 = jSONObjectOptJSONObject3 != null ? jSONObjectOptJSONObject3.optString("region_id") : null;
        if (strOptString2 == null) {
            strOptString2 = "";
        }
        if (ConnectHelpers.isPlainText(strOptString)) {
            // str is the requested region: "auto" accepts any concrete region, otherwise the two
            // must be equal, and reg_auto is never accepted as the result; requested "auto" with
            // region "r1" passes, requested "r1" with region "r2" fails.
            if (ConnectHelpers.isPlainText(str) && ConnectHelpers.isPlainText(strOptString2) && !strOptString2.equals("reg_auto") && (str.equals("auto") || str.equals(strOptString2))) {
                JSONObject jSONObjectOptJSONObject4 = jSONObject.optJSONObject("selection_lease");
                if (jSONObjectOptJSONObject4 == null) {
                    throw routingMismatchError("Gateway selection lease is missing");
                }
                String strOptString3 = jSONObject.optString("selection_id");
                String strOptString4 = jSONObjectOptJSONObject4.optString("pool_id");
                if (!ConnectHelpers.isPlainText(strOptString4)) {
                    strOptString4 = null;
                }
                int iOptInt = jSONObjectOptJSONObject4.optInt("placement_epoch", 0);
                int iReadPositiveInt = ConnectHelpers.readPositiveInt("runtime_config_version", jSONObjectOptJSONObject4);
                int iOptInt2 = jSONObjectOptJSONObject4.optInt("policy_version", 0);
                // The lease must echo the selection id, gateway and region, and placement epoch,
                // runtime config version and policy version must each be at least 1.
                if (ConnectHelpers.isPlainText(strOptString3) && Intrinsics.areEqual(jSONObjectOptJSONObject4.optString("selection_id"), strOptString3) && Intrinsics.areEqual(jSONObjectOptJSONObject4.optString("gateway_id"), strOptString) && Intrinsics.areEqual(jSONObjectOptJSONObject4.optString("region_id"), strOptString2) && iOptInt >= 1 && iReadPositiveInt >= 1 && iOptInt2 >= 1) {
                    JSONObject jSONObjectOptJSONObject5 = jSONObject.optJSONObject("decision_summary");
                    // The selected path comes from decision_summary.path and may be null;
                    // verifyCredential then requires a credential with no path.
                    return new GatewayAuthority(strOptString, strOptString2, strOptString4, iOptInt, iReadPositiveInt, iOptInt2, strOptString3, jSONObjectOptJSONObject5 != null ? jSONObjectOptJSONObject5.optJSONObject("path") : null);
                }
                throw routingMismatchError("Gateway selection lease is not bound to an active placement generation");
            }
        }
        throw routingMismatchError("The selected server does not belong to the selected region");
    }

    public static void verifyRuntimeReadiness(JSONObject jSONObject, String str, String str2, int i) {
        // Same behaviour as checkRuntimeReadiness.
        checkRuntimeReadiness(jSONObject, str, str2, i);
    }

    /**
     * str is the credential id, str2 the gateway id and i the expected runtime config version.
     */
    public static void checkRuntimeReadiness(JSONObject jSONObject, String str, String str2, int i) {
        Object object2 = jSONObject.opt("ready");
        Object object3 = jSONObject.opt("state");
        // ready must be a JSON boolean, so the text "true" fails; ids are compared with equals
        // against the raw values.
        if ((object2 instanceof Boolean) && Intrinsics.areEqual(jSONObject.opt("credential_id"), str) && Intrinsics.areEqual(jSONObject.opt("gateway_id"), str2) && ConnectHelpers.readPositiveInt("expected_runtime_config_version", jSONObject) == i) {
            boolean ready = ((Boolean) object2).booleanValue();
            // ready true needs state ready and an observed version at least i; ready false needs
            // state pending or failed. With i = 5, ready true and observed 4 throws, and ready
            // false with state ready also throws.
            if ((!ready || (Intrinsics.areEqual(object3, "ready") && ConnectHelpers.readPositiveInt("observed_runtime_config_version", jSONObject) >= i)) && (ready || Intrinsics.areEqual(object3, "pending") || Intrinsics.areEqual(object3, "failed"))) {
                return;
            }
        }
        throw routingMismatchError("Runtime readiness does not prove the issued credential configuration");
    }

    /**
     * Hashes a canonical text: keys in alphabetical order, contract_version as a bare integer,
     * strings passed through toJsonString, no spaces; missing keys hash as "" or 0. The layout
     * must stay byte-for-byte, because the result is compared with routing_contract_hash values
     * from responses.
     */
    public static String computeRoutingContractHash(JSONObject jSONObject) {
        int iOptInt = jSONObject.optInt("contract_version", 0);
        String strOptString = jSONObject.optString("platform");
        String jsonString = ConnectHelpers.toJsonString(strOptString);
        String strOptString2 = jSONObject.optString("profile_ref");
        String jsonString2 = ConnectHelpers.toJsonString(strOptString2);
        String strOptString3 = jSONObject.optString("profile_ref_type");
        String jsonString3 = ConnectHelpers.toJsonString(strOptString3);
        String strOptString4 = jSONObject.optString("route_mode");
        String jsonString4 = ConnectHelpers.toJsonString(strOptString4);
        String strOptString5 = jSONObject.optString("traffic_scope");
        // Version 1 and platform android start the text as {"contract_version":1,"platform":
        // followed by the encoded value; the digest is hex with a "sha256:" prefix.
        return "sha256:".concat(HexDigest.sha256Hex("{\"contract_version\":" + iOptInt + ",\"platform\":" + jsonString + ",\"profile_ref\":" + jsonString2 + ",\"profile_ref_type\":" + jsonString3 + ",\"route_mode\":" + jsonString4 + ",\"traffic_scope\":" + ConnectHelpers.toJsonString(strOptString5) + "}"));
    }

    public static RoutingAuthority prepareSessionRecord(JSONObject jSONObject, ConnectParams connectParams, AndroidRouteManifest androidRouteManifest, String str, String str2) {
        JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("routing_contract");
        if (jSONObjectOptJSONObject == null) {
            throw routingMismatchError("Prepared routing_contract is missing");
        }
        // The contract is checked against the request and the verified manifest before anything
        // else is read.
        checkRoutingContract(jSONObjectOptJSONObject, connectParams, androidRouteManifest);
        JSONObject jSONObjectOptJSONObject2 = jSONObject.optJSONObject("profile");
        if (jSONObjectOptJSONObject2 == null) {
            throw routingMismatchError("Prepared profile is missing");
        }
        JSONObject jSONObjectOptJSONObject3 = jSONObject.optJSONObject("rule_manifest");
        if (jSONObjectOptJSONObject3 == null) {
            throw routingMismatchError("Prepared rule manifest is missing");
        }
        JSONObject jSONObjectOptJSONObject4 = jSONObject.optJSONObject("gateway_region_policy");
        if (jSONObjectOptJSONObject4 == null) {
            throw routingMismatchError("Prepared gateway region policy is missing");
        }
        String strOptString = jSONObject.optString("vpn_session_id");
        // Tenant and user come from the local auth session and the device id from local params,
        // not from the response.
        TenantContext tenantContext = connectParams.authSession.tenant;
        String str3 = tenantContext.tenantId;
        String str4 = tenantContext.userId;
        String str5 = connectParams.device.deviceID;
        // A missing device id throws IllegalArgumentException rather than a RoutingException.
        if (str5 == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        String profileRefType = jSONObjectOptJSONObject.optString("profile_ref_type");
        String profileRef = jSONObjectOptJSONObject.optString("profile_ref");
        String routeMode = jSONObjectOptJSONObject.optString("route_mode");
        String trafficScope = jSONObjectOptJSONObject.optString("traffic_scope");
        String ruleVersion = jSONObjectOptJSONObject3.optString("rule_version");
        String manifestDigest = jSONObjectOptJSONObject3.optString("manifest_digest");
        String routingContractHash = jSONObjectOptJSONObject.optString("routing_contract_hash");
        String sessionBindingHash = jSONObject.optString("session_binding_hash");
        String routingContractToken = jSONObject.optString("routing_contract_token");
        int sessionGeneration = jSONObject.optInt("session_generation", 0);
        // Built before validation but returned only once every check below passes.
        RoutingAuthority routingAuthority = new RoutingAuthority(strOptString, str3, str4, str5, profileRefType, profileRef, routeMode, trafficScope, ruleVersion, manifestDigest, routingContractHash, sessionBindingHash, routingContractToken, sessionGeneration);
        // str and str2 are the rule version and manifest digest the caller expects, compared
        // exactly; the binding hash, contract hash and token must be plain text and
        // session_generation at least 1.
        if (!Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("profile_ref_type"), connectParams.profileRefType) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("profile_id"), connectParams.profileRef) || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("platform"), "android") || !Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("traffic_scope"), androidRouteManifest.trafficScope.wireName) || !ConnectHelpers.isPlainText(strOptString) || !ruleVersion.equals(str) || !manifestDigest.equals(str2) || !ConnectHelpers.isPlainText(routingContractHash) || !ConnectHelpers.isPlainText(sessionBindingHash) || !ConnectHelpers.isPlainText(routingContractToken) || sessionGeneration < 1) {
            throw routingMismatchError("Prepared session changed the manifest routing contract");
        }
        // The prepared session must keep the region the user asked for, compared exactly.
        if (!Intrinsics.areEqual(jSONObjectOptJSONObject4.optString("desired_region"), connectParams.desiredRegion)) {
            throw routingMismatchError("The prepared session changed the selected region");
        }
        return routingAuthority;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable leaves as is, and callers can still
        // write "throw sneakyThrow(e)" to end their flow.
        throw (T) thrown;
    }
}
