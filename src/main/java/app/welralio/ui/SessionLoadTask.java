/*
 * Runs one of three background loads for the activity and posts a result task, normally carrying
 * the stored request id. Remote calls are wrapped so that failures become kotlin Result failure
 * values instead of escaping, which lets partial results still be posted. Only the device list
 * fetch in mode 1 has a separate error task. Every task is posted through postIfCurrent with the
 * generation and tenant id of the stored AccountOperationToken.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import app.api.ApiClient;
import app.api.AuthApi;
import app.api.BillingApi;
import app.api.VpnSessionApi;
import app.android.control.CorrelationContext;
import util.AndroidUpdateUtils;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;

public final class SessionLoadTask implements Function0 {
    public final int mode;
    public final WelraLioMainActivity activity;
    public final String sessionId;
    public final AccountOperationToken request;
    public final long requestId;

    /**
     * The last constructor argument becomes mode; the first four fill activity, sessionId, request
     * and requestId in order.
     */
    public SessionLoadTask(WelraLioMainActivity carrier, String broadcaster, AccountOperationToken state, long attempt, int observationWatermark) {
        this.mode = observationWatermark;
        this.activity = carrier;
        this.sessionId = broadcaster;
        this.request = state;
        this.requestId = attempt;
    }

    @Override
    public final Object invoke() {
        // mode selects which data set is loaded: 0 account and usage, 1 devices, otherwise preferences
        switch (this.mode) {
            case 0: {
                final WelraLioMainActivity welraLioMainActivity = this.activity;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                Object accountResult;
                try {
                    // Session validation sits inside the try, so an invalid session becomes a
                    // failure result rather than aborting the load.
                    welraLioMainActivity.requireValidSession();
                    accountResult = ResponseParsers.parseUsageAllowance(BillingApi.getUsage(welraLioMainActivity.getDependencies().billingApi));
                } catch (Throwable failure) {
                    // Catching Throwable folds Errors into the result as well.
                    accountResult = ResultKt.createFailure(failure);
                }
                String sessionId = this.sessionId;
                // usageResult stays null when there is no session id, so a skipped lookup can be
                // told apart from a failed one, which is wrapped.
                t2.f_2 usageResult;
                if (sessionId != null) {
                    Object usage;
                    try {
                        welraLioMainActivity.requireValidSession();
                        VpnSessionApi vpnSessionApi = welraLioMainActivity.getDependencies().vpnSessionApi;
                        CorrelationContext correlation = new CorrelationContext(7, null, null);
                        // The session id is path-encoded before being placed between
                        // /v1/vpn-sessions/ and /usage-summary.
                        String path = CommonUtils.concat("/v1/vpn-sessions/", AndroidUpdateUtils.encodePathSegment(sessionId), "/usage-summary");
                        usage = ResponseParsers.parseUsageSession(sessionId, ApiClient.requestWithDefaults(vpnSessionApi.client, "GET", vpnSessionApi.baseUrl, path, null, correlation, null, null, 456));
                    } catch (Throwable failure) {
                        usage = ResultKt.createFailure(failure);
                    }
                    usageResult = new t2.f_2(usage);
                } else {
                    usageResult = null;
                }
                AccountOperationToken accountOperationToken = this.request;
                long requestId = this.requestId;
                // The account and usage values, either of which may be a failure, are handed over
                // together with the request id in one handler.
                SessionResultHandler sessionResultHandler = new SessionResultHandler(requestId, welraLioMainActivity, accountResult, sessionId, usageResult, accountOperationToken);
                String str = accountOperationToken.tenantID;
                welraLioMainActivity.postIfCurrent(accountOperationToken.generation, str, sessionResultHandler);
                return Unit.INSTANCE;
            }
            case 1: {
                WelraLioMainActivity activity = this.activity;
                AccountOperationToken token = this.request;
                String tenantID = token.tenantID;
                long generation = token.generation;
                long requestId = this.requestId;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                try {
                    VpnSessionApi vpnSessionApi = activity.getDependencies().vpnSessionApi;
                    CorrelationContext correlation = new CorrelationContext(7, null, null);
                    JSONObject response = ApiClient.requestWithDefaults(vpnSessionApi.client, "GET", vpnSessionApi.baseUrl, "/v1/devices", null, correlation, null, null, 456);
                    Ref.ObjectRef devicesRef = new Ref.ObjectRef();
                    // A localized fallback label for unnamed devices is passed to the parser
                    // together with the response.
                    ArrayList devices = ResponseParsers.parseDevices(LocalizedStrings.pick("Unnamed device",
                            "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u0431\u0435\u0437 \u0438\u043c\u0435\u043d\u0438"),
                            response);
                    // The list sits in an ObjectRef because the session lookup may replace it, and
                    // AccountTask receives the ref itself rather than the list.
                    devicesRef.element = devices;
                    Ref.BooleanRef sessionFailedRef = new Ref.BooleanRef();
                    String sessionId = this.sessionId;
                    // Without a session id, or with an empty list, there is nothing to match, so
                    // no session fetch happens.
                    if (sessionId != null && !devices.isEmpty()) {
                        // only look up session details when the id belongs to a listed device
                        boolean found = false;
                        int size = devices.size();
                        for (int index = 0; index < size; index++) {
                            if (Intrinsics.areEqual(((RegisteredDeviceRecord) devices.get(index)).id, sessionId)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            Object sessionValue;
                            try {
                                sessionValue = ResponseParsers.parseSessionValue(sessionId, VpnSessionApi.fetchSession(activity.getDependencies().vpnSessionApi, sessionId, null, null, null, 30));
                            } catch (Throwable failure) {
                                sessionValue = ResultKt.createFailure(failure);
                            }
                            // sessionFailedRef is true only when the lookup ran and failed; it
                            // stays false when the lookup was skipped.
                            sessionFailedRef.element = sessionValue instanceof Result.Failure;
                            if (!(sessionValue instanceof Result.Failure)) {
                                String value = (String) sessionValue;
                                Iterable current = (Iterable) devicesRef.element;
                                // A new list is built so that only the record whose id equals the
                                // session id is replaced, by a copy carrying the fetched value;
                                // the rest are kept as they were.
                                ArrayList updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(current, 10));
                                for (RegisteredDeviceRecord device : (Iterable<RegisteredDeviceRecord>) current) {
                                    if (Intrinsics.areEqual(device.id, sessionId)) {
                                        device = RegisteredDeviceRecord.copyWith(device, null, value, 255);
                                    }
                                    updated.add(device);
                                }
                                devicesRef.element = updated;
                            }
                        }
                    }
                    activity.postIfCurrent(generation, tenantID, new AccountTask(activity, requestId, devicesRef, sessionFailedRef, sessionId));
                    return Unit.INSTANCE;
                } catch (Exception error) {
                    MainActivityAction errorTask = new MainActivityAction(activity, 1);
                    activity.postIfCurrent(generation, tenantID, errorTask);
                    return Unit.INSTANCE;
                }
            }
            default: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                Object preferencesResult;
                try {
                    AuthApi authApi = activity.getDependencies().authApi;
                    CorrelationContext correlation = new CorrelationContext(7, null, null);
                    preferencesResult = ApiClient.requestWithDefaults(authApi.client, "GET", authApi.baseUrl, "/v1/auth/preferences", null, correlation, null, null, 488);
                } catch (Throwable failure) {
                    preferencesResult = ResultKt.createFailure(failure);
                }
                // A failed preferences request is reduced to null, so the posted task gets no
                // error detail for it.
                JSONObject preferences = (JSONObject) (preferencesResult instanceof Result.Failure ? null : preferencesResult);
                String sessionId = this.sessionId;
                AndroidDevicePreferences sessionStatus = null;
                if (sessionId != null) {
                    Object statusResult;
                    try {
                        statusResult = ResponseParsers.parseSessionStatus(sessionId, VpnSessionApi.fetchSessionStatus(activity.getDependencies().vpnSessionApi, sessionId));
                    } catch (Throwable failure) {
                        statusResult = ResultKt.createFailure(failure);
                    }
                    // sessionStatus is null both when there is no session id and when the status
                    // fetch failed.
                    if (!(statusResult instanceof Result.Failure)) {
                        sessionStatus = (AndroidDevicePreferences) statusResult;
                    }
                }
                AccountOperationToken token = this.request;
                // Preferences and session status, each possibly null, are posted in one
                // AccountTask together with the request id.
                AccountTask accountTask = new AccountTask(activity, this.requestId, sessionId, preferences, sessionStatus);
                activity.postIfCurrent(token.generation, token.tenantID, accountTask);
                return Unit.INSTANCE;
            }
        }
    }
}
