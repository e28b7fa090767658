/*
 * Submits a session's runtime receipt and authority as activation evidence when they differ from
 * what was last recorded, then obtains the session's verification verdict and hands it to the main
 * thread. Submission is skipped when the key built from session id, receipt and authority equals
 * activity.connectionState2, and goes straight to the legacy route check when the activity is
 * paused. A successful POST's response serves as the verdict; otherwise a GET fetches it. A
 * routing-contract mismatch or unsupported bundle falls back to the legacy check, while any other
 * failure ends in a logged warning and a VerificationResultTask posted to the main thread.
 */
package app.welralio.ui;

import android.util.Log;

import app.api.ApiClient;
import app.api.ApiException;
import app.api.VpnSessionApi;
import app.android.control.CorrelationContext;
import app.android.control.DeviceIdentity;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import util.AndroidUpdateUtils;
import app.util.CommonUtils;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Submits activation evidence for a VPN session when it changed, then fetches the session's
 * verification verdict and posts the outcome to the activity.
 */
public final class RouteVerificationTask implements Function0 {
    /**
     * Receipt and authority must both be non-null for evidence to be sent; the caller's receipt
     * object is not modified, because a copy is what gets sent.
     */
    public final JSONObject receipt;
    public final JSONObject authority;
    public final WelraLioMainActivity activity;
    /** VPN session identifier. */
    public final String sessionId;
    /** Whether submission follows a network transition. */
    public final boolean networkChanged;
    /**
     * requestId, callbacks, source and startedAt are not used for the network work; they are only
     * passed on to the tasks posted to the main thread.
     */
    public final int requestId;
    public final List callbacks;
    public final String source;
    public final long startedAt;

    /**
     * Holds the inputs for one run; nothing is sent until invoke is called.
     */
    public RouteVerificationTask(JSONObject receipt, JSONObject authority, WelraLioMainActivity activity, String sessionId, boolean networkChanged, int requestId, List callbacks, String source, long startedAt) {
        this.receipt = receipt;
        this.authority = authority;
        this.activity = activity;
        this.sessionId = sessionId;
        this.networkChanged = networkChanged;
        this.requestId = requestId;
        this.callbacks = callbacks;
        this.source = source;
        this.startedAt = startedAt;
    }

    /**
     * Blocks on network calls in the calling thread and reports every outcome through postOnMain,
     * returning Unit either way.
     */
    @Override
    public final Object invoke() {
        JSONObject receipt = this.receipt;
        JSONObject authority = this.authority;
        WelraLioMainActivity activity = this.activity;
        String sessionId = this.sessionId;
        boolean networkChanged = this.networkChanged;
        int requestId = this.requestId;
        List callbacks = this.callbacks;
        String source = this.source;
        long startedAt = this.startedAt;
        AtomicLong counter = WelraLioMainActivity.sequenceCounter;
        JSONObject response = null;
        String path;
        ApiException apiException;
        String reason;
        try {
            if (receipt != null && authority != null) {
                String state2Key = WelraLioMainActivity.buildSessionKey(sessionId, receipt, authority);
                // Equal keys mean this evidence was already handled, so the POST is skipped and
                // the verdict comes from the GET below.
                if (!Intrinsics.areEqual(activity.connectionState2, state2Key)) {
                    if (!activity.isPaused) {
                        Exception error = null;
                        try {
                            String deviceId;
                            // Without an installation device id, the IllegalStateException is
                            // caught by the inner handler and treated like any other submission
                            // error, so it reaches the outer catch unless it counts as an
                            // unsupported bundle.
                            DeviceIdentity identity = activity.state.installation;
                            if (identity != null && (deviceId = identity.deviceID) != null) {
                                VpnSessionApi api = activity.getDependencies().vpnSessionApi;
                                JSONObject body = new JSONObject().put("device_id", deviceId);
                                // The receipt is copied through its JSON text, so removing
                                // qualified_elapsed_ms does not change the caller's object.
                                JSONObject receiptCopy = new JSONObject(receipt.toString());
                                receiptCopy.remove("qualified_elapsed_ms");
                                JSONObject body2 = body.put("runtime_receipt", receiptCopy).put("runtime_authority", authority).put("network_changed", networkChanged).put("client_timestamp", Instant.now().toString());
                                Intrinsics.checkNotNullExpressionValue(body2, "put(...)");
                                CorrelationContext call = new CorrelationContext(7, null, null);
                                api.getClass();
                                path = CommonUtils.concatThree("/v1/vpn-sessions/", AndroidUpdateUtils.encodeUriComponent(sessionId), "/activation-evidence");
                                response = ApiClient.requestWithDefaults(api.http, "POST", api.baseUrl, path, body2, call, null, null, 448);
                            } else {
                                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                                throw new IllegalStateException(LocalizedStrings.getString("Это устройство Android ещё не добавлено в аккаунт").toString());
                            }
                        } catch (Exception error2) {
                            error = error2;
                        }
                        if (error != null) {
                            JSONObject serverSnapshot;
                            // Only a 409 with reason ROUTING_CONTRACT_MISMATCH triggers a fetch of
                            // the server's session; a failed fetch becomes null, which makes
                            // isMismatch false.
                            if (error instanceof ApiException && ((ApiException) error).statusCode == 409
                                    && Intrinsics.areEqual(((ApiException) error).reason, "ROUTING_CONTRACT_MISMATCH")) {
                                Object resultOrThrow;
                                try {
                                    resultOrThrow = VpnSessionApi.getVpnSession(activity.getDependencies().vpnSessionApi, sessionId);
                                } catch (Throwable th) {
                                    resultOrThrow = MessagingHelpers.toFailure(th);
                                }
                                if (resultOrThrow instanceof Result.Failure) {
                                    resultOrThrow = null;
                                }
                                serverSnapshot = (JSONObject) resultOrThrow;
                            } else {
                                serverSnapshot = null;
                            }
                            boolean isMismatch = serverSnapshot != null && RoutingMismatchDetector.isContractMismatch(error, serverSnapshot, receipt, authority);
                            // Errors that are neither a confirmed mismatch nor an unsupported
                            // bundle are rethrown, skip the connectionState2 update and end in the
                            // outer catch; a 500, for example, logs request_failed status=500.
                            if (!isMismatch && !WelraLioMainActivity.isUnsupportedBundle(error)) {
                                throw error;
                            }
                            if (WelraLioMainActivity.isUnsupportedBundle(error)) {
                                // An unsupported bundle sets isPaused, so later runs with a new
                                // key go straight to the legacy check without trying the POST.
                                activity.isPaused = true;
                            }
                            if (isMismatch) {
                                Log.i("app-route-verification", "legacy_fallback reason=optional_pool_binding");
                            }
                            activity.verifyLegacyRoute(sessionId, receipt, authority, networkChanged);
                        }
                    } else {
                        activity.verifyLegacyRoute(sessionId, receipt, authority, networkChanged);
                    }
                    // Recorded only after the submission or fallback finishes, so the same receipt
                    // and authority are not submitted again on the next run.
                    activity.connectionState2 = state2Key;
                }
            }
            // Null when no POST ran or a fallback replaced it; in those cases the verdict is
            // fetched separately.
            if (response == null) {
                VpnSessionApi api2 = activity.getDependencies().vpnSessionApi;
                CorrelationContext call2 = new CorrelationContext(7, null, null);
                api2.getClass();
                path = CommonUtils.concatThree("/v1/vpn-sessions/", AndroidUpdateUtils.encodeUriComponent(sessionId), "/verification-verdict");
                response = ApiClient.requestWithDefaults(api2.http, "GET", api2.baseUrl, path, null, call2, null, null, 456);
            }
            VerificationVerdict verdict = activity.parseVerificationResult(sessionId, response);
            activity.postOnMain(new RouteVerificationTask2(requestId, activity, sessionId, verdict, callbacks, source, response, startedAt, receipt, authority));
            return Unit.INSTANCE;
        } catch (Exception error) {
            apiException = error instanceof ApiException ? (ApiException) error : null;
            // Failures that are not API errors log status none with the exception's simple class
            // name, such as status=none code=IllegalStateException.
            Object status = apiException != null ? Integer.valueOf(apiException.statusCode) : "none";
            reason = apiException != null ? apiException.reason : null;
            if (reason == null) {
                reason = error.getClass().getSimpleName();
            }
            Log.w("app-route-verification", "request_failed status=" + status + " code=" + reason);
            activity.postOnMain(new VerificationResultTask(requestId, activity, sessionId, apiException, error, networkChanged, receipt, authority));
            return Unit.INSTANCE;
        }
    }
}
