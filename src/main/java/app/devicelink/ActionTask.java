/*
 * Runs one of ten background or UI jobs, chosen by caseIndex, behind a single Function0 so the job
 * can be handed to executors, dispatchers and handlers as one value. Each constructor packs that
 * job's inputs into four untyped fields, and invoke casts them back to the types its branch
 * expects. The branches cover several jobs. Device-link requests have their failures mapped to
 * error kinds and their outcome is posted back through the host dispatcher. Network link changes
 * can reconnect the VPN service. Work is promoted to the foreground, a web login is completed, and
 * a session event is reported. Connect failures are rendered as messages. A custom profile is
 * created or patched, queued actions are flushed after an account check, and a privacy setting is
 * patched. Many branches first check an AccountOperationToken or account generation, so late
 * results for an account or operation that is no longer current are dropped.
 */
package app.devicelink;

import android.content.Context;
import android.content.Intent;
import android.net.LinkProperties;
import android.net.Network;
import android.os.SystemClock;

import androidx.work.ForegroundInfo;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.foreground.SystemForegroundService;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.WorkForegroundUpdater;

import app.access.AccessState;
import app.access.AccessStatusKt;
import app.android.control.AuthSession;
import app.android.control.ConfirmationPolicy;
import app.android.control.ConnectBlockReason;
import app.android.control.RoutingException;
import app.android.control.ConnectionEvent;
import app.android.control.CorrelationContext;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSupport;
import app.android.control.SessionEndTracker;
import app.api.ApiClient;
import app.api.ApiException;
import app.api.CustomProfileApi;
import app.api.AuthApi;
import app.api.VpnSessionApi;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.ActivityActionTask;
import app.welralio.ui.PrivacySettingsTask;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.ModeCheckTask;
import app.welralio.ui.ActivityAccess;
import app.welralio.ui.PrivacySettings;
import app.welralio.ui.ResponseParsers;
import app.welralio.ui.SessionState;
import app.welralio.ui.VpnMessages2;
import app.welralio.ui.WebSessionLinkParser;
import app.welralio.ui.StringPair;
import app.tunnel.vpn.LinkSnapshot;
import app.billing.NetworkWatcher;
import app.billing.VpnIntents;
import weblogin.WebLoginCoordinator;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import org.json.JSONException;
import org.json.JSONObject;
import util.AndroidUpdateUtils;

/**
 * Which field holds which argument depends on the constructor used, and the typed constructors fix
 * caseIndex themselves. A mismatch between caseIndex and the values passed therefore shows up only
 * as a ClassCastException once invoke runs.
 */
public final class ActionTask implements Function0<Object> {
    /**
     * Selects the branch in invoke; 0 to 8 each have their own case, and every other value,
     * including the 9 set by the key/value constructor, runs the default privacy-settings update.
     */
    public final int caseIndex;
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final Object session;

    /**
     * Builds the default-branch job, which sends key and value as the only setting in a PATCH and
     * applies the response only if the token's tenant and generation are still current.
     */
    public ActionTask(
            WelraLioMainActivity parent,
            String key,
            Object value,
            AccountOperationToken session) {
        this.caseIndex = 9;
        this.target = parent;
        this.payload = key;
        this.extra = value;
        this.session = session;
    }

    /**
     * Builds the case 8 job. The ObjectRef is read when invoke runs, so its element may be filled
     * in after construction and before the flush.
     */
    public ActionTask(
            WelraLioMainActivity mainActivity,
            AccountOperationToken tenantToken,
            ConfirmationPolicy callbackPayload,
            Ref.ObjectRef authSessionRef) {
        this.caseIndex = 8;
        this.target = mainActivity;
        this.session = tenantToken;
        this.payload = callbackPayload;
        this.extra = authSessionRef;
    }

    /**
     * Argument order here is target, payload, session, extra, which differs from the order the
     * fields are declared in; swapping payload and session compiles but fails with a cast error at
     * run time.
     */
    public ActionTask(Object target, Object payload, Object session, Object extra, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.payload = payload;
        this.session = session;
        this.extra = extra;
    }

    /**
     * Shaped for the connect-failure branches. Cases 5 and 6 read session as the operation token,
     * payload as the ModeCheckTask and extra as the error, which must be an ApiException for 5 and
     * a RoutingException for 6.
     */
    public ActionTask(AccountOperationToken session, WelraLioMainActivity activity, ModeCheckTask modeCheck, RuntimeException error, int caseIndex) {
        this.caseIndex = caseIndex;
        this.session = session;
        this.target = activity;
        this.payload = modeCheck;
        this.extra = error;
    }

    /**
     * The whole switch sits in a try that passes any Throwable to rethrow unchanged, so checked
     * exceptions from API calls escape invoke with their own type even though Function0.invoke
     * declares none.
     */
    @Override
    public final Object invoke() {
        try {
            switch (caseIndex) {
                case 0: {
                    // Runs the request and maps any failure to a kind the caller can act on.
                    Function0<?> request = (Function0<?>) this.target;
                    // Becomes either an ErrorResult2 wrapping the request's value or a
                    // FailureResult holding the mapped DeviceLinkError; exactly one is built and
                    // then delivered.
                    Object outcome;
                    try {
                        Object value = request.invoke();
                        outcome = new ErrorResult2(value);
                    } catch (Exception error) {
                        // Only ApiException carries an HTTP status and a JSON error body; every
                        // other exception is classified by its type alone further down.
                        boolean isApiError = error instanceof ApiException;
                        DeviceLinkFailure unknown = DeviceLinkFailure.UNKNOWN;
                        DeviceLinkError failure;
                        if (isApiError) {
                            ApiException apiError = (ApiException) error;
                            String message = error.getMessage();
                            Object parsed;
                            try {
                                // A null message is parsed as an empty string, and that parse
                                // throws. The throw is caught, so errorBody ends up null and the
                                // status alone picks the failure kind.
                                String text = message == null ? "" : message;
                                parsed = new JSONObject(text).optJSONObject("error");
                            } catch (Throwable parseError) {
                                parsed = ResultKt.createFailure(parseError);
                            }
                            // Any parse failure was turned into Result.Failure above and is mapped
                            // to null here, so a malformed body never aborts the classification.
                            JSONObject errorBody = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
                            // reason and next_action count only when the body holds them as JSON
                            // strings; numbers, objects or absent keys all become null and match
                            // no reason check.
                            Object reasonValue = errorBody != null ? errorBody.opt("reason") : null;
                            String reason = reasonValue instanceof String ? (String) reasonValue : null;
                            Object nextActionValue = errorBody != null ? errorBody.opt("next_action") : null;
                            String nextAction = nextActionValue instanceof String ? (String) nextActionValue : null;
                            DeviceLinkFailure rateLimited = DeviceLinkFailure.RATE_LIMITED;
                            int status = apiError.status;
                            // Order matters: a status with a specific reason is tested before the
                            // same status without one. For example, 403 with reason
                            // "reauth_required" and next_action "choose_another_method" gives
                            // REAUTH_METHOD_UNAVAILABLE, while 403 with any other reason falls to
                            // ACCESS_FORBIDDEN.
                            if (status == 401) {
                                failure = new DeviceLinkError(DeviceLinkFailure.SIGN_IN_REQUIRED, null);
                            } else if (status == 403 && Intrinsics.areEqual(reason, "reauth_required")) {
                                DeviceLinkFailure kind = Intrinsics.areEqual(nextAction, "choose_another_method")
                                        ? DeviceLinkFailure.REAUTH_METHOD_UNAVAILABLE
                                        : DeviceLinkFailure.REAUTH_REQUIRED;
                                failure = new DeviceLinkError(kind, null);
                            } else if (status == 403 && Intrinsics.areEqual(reason, "identity_verification_required")) {
                                failure = new DeviceLinkError(DeviceLinkFailure.IDENTITY_VERIFICATION_REQUIRED, null);
                            } else if (status == 403) {
                                failure = new DeviceLinkError(DeviceLinkFailure.ACCESS_FORBIDDEN, null);
                            } else if (status == 404 && Intrinsics.areEqual(reason, "code_unavailable")) {
                                failure = new DeviceLinkError(DeviceLinkFailure.CODE_UNAVAILABLE, null);
                            } else if (status == 404 || status == 405 || status == 501) {
                                failure = new DeviceLinkError(DeviceLinkFailure.FEATURE_UNAVAILABLE, null);
                            } else if (status == 409 && Intrinsics.areEqual(reason, "account_changed")) {
                                failure = new DeviceLinkError(DeviceLinkFailure.ACCOUNT_CHANGED, null);
                            } else if (status == 409) {
                                failure = new DeviceLinkError(DeviceLinkFailure.STATE_CONFLICT, null);
                            } else if (status == 410) {
                                failure = new DeviceLinkError(DeviceLinkFailure.EXPIRED, null);
                            } else if (status == 400 || status == 413 || status == 422) {
                                failure = new DeviceLinkError(DeviceLinkFailure.REQUEST_INVALID, null);
                            } else if (status == 429) {
                                // The body's retry_after_seconds defaults to 60 when absent or not
                                // a number, is truncated by intValue, and is clamped to 1 through
                                // 3600. For example, 0 becomes 1, 7200 becomes 3600 and 2.9
                                // becomes 2.
                                Object retryValue = errorBody != null ? errorBody.opt("retry_after_seconds") : null;
                                Number retryNumber = retryValue instanceof Number ? (Number) retryValue : null;
                                Integer retryAfter = RangesKt.coerceIn(retryNumber != null ? retryNumber.intValue() : 60, 1, 3600);
                                failure = new DeviceLinkError(rateLimited, retryAfter);
                            } else if (500 <= status && status < 600) {
                                failure = new DeviceLinkError(DeviceLinkFailure.TEMPORARILY_UNAVAILABLE, null);
                            } else {
                                failure = new DeviceLinkError(unknown, null);
                            }
                            DeviceLinkFailure kind = failure.failure;
                            // For a rate limit, a Retry-After value carried on the exception is
                            // clamped to 1 through 3600 and the larger of it and the body value
                            // wins. For example, body 30 and header 120 gives 120, while body 90
                            // and header 5000 gives 3600.
                            if (kind == rateLimited) {
                                Integer headerRetryAfter = apiError.retryAfterSeconds;
                                if (headerRetryAfter != null) {
                                    Integer bodyRetryAfter = failure.retryAfterSeconds;
                                    Integer retryAfter = Math.max(bodyRetryAfter != null ? bodyRetryAfter.intValue() : 0,
                                            RangesKt.coerceIn(headerRetryAfter.intValue(), 1, 3600));
                                    failure = new DeviceLinkError(kind, retryAfter);
                                }
                            }
                        } else if (error instanceof ResponseFormatException || error instanceof JSONException) {
                            failure = new DeviceLinkError(DeviceLinkFailure.UNSUPPORTED_RESPONSE, null);
                        } else if (error instanceof IOException) {
                            failure = new DeviceLinkError(DeviceLinkFailure.OFFLINE, null);
                        } else {
                            failure = new DeviceLinkError(unknown, null);
                        }
                        outcome = new FailureResult(failure);
                    }
                    // The callback is not called here. It is packaged with the controller and the
                    // outcome in an ActionTask2 and handed to the host dispatcher together with
                    // the operation token, so delivery goes through that dispatcher.
                    DeviceLinkController runner = (DeviceLinkController) this.payload;
                    ActivityAccess dispatcher = runner.host;
                    Function2 callback = (Function2) this.extra;
                    ActionTask2 delivery = new ActionTask2(runner, callback, outcome, 0);
                    dispatcher.dispatch((AccountOperationToken) this.session, delivery);
                    return Unit.INSTANCE;
                }
                case 1: {
                    // Acts only when the changed network is the one the watcher tracks; changes on
                    // other networks leave the stored snapshot untouched.
                    NetworkWatcher tracker = (NetworkWatcher) this.target;
                    Long trackedHandle = tracker.networkHandle;
                    long networkHandle = ((Network) this.payload).getNetworkHandle();
                    if (trackedHandle != null && trackedHandle.longValue() == networkHandle) {
                        VpnIntents companion = WelraLioVpnService.Companion;
                        LinkProperties linkProperties = (LinkProperties) this.extra;
                        WelraLioVpnService service = (WelraLioVpnService) this.session;
                        LinkSnapshot snapshot = WelraLioVpnService.snapshotOf(linkProperties);
                        LinkSnapshot previous = tracker.lastSnapshot;
                        // The first snapshot seen for the network is only recorded; a reconnect
                        // needs an earlier snapshot to compare against.
                        if (previous != null) {
                            // A different interface name always forces a reconnect; with the same
                            // name, the DNS and route checks below decide.
                            if (Intrinsics.areEqual(previous.interfaceName, snapshot.interfaceName)) {
                                String previousDnsName = previous.privateDnsServerName;
                                boolean sameDnsName = Intrinsics.areEqual(previousDnsName, snapshot.privateDnsServerName);
                                boolean dnsActive = snapshot.privateDnsActive;
                                // Reconnects in these cases: the private DNS name changed, unless
                                // it went from null to a name while private DNS is active; the
                                // active flag flipped while a previous name existed; or any
                                // earlier DNS server or route is missing now. Additions alone do
                                // not reconnect, so routes {A,B} to {A,B,C} keep the tunnel, while
                                // {A,B} to {A} reconnects.
                                if (!sameDnsName && (previousDnsName != null || !dnsActive)
                                        || (previousDnsName != null && previous.privateDnsActive != dnsActive
                                        || !snapshot.dnsServers.containsAll(previous.dnsServers)
                                        || !snapshot.routes.containsAll(previous.routes))) {
                                    service.reconnect();
                                }
                            } else {
                                service.reconnect();
                            }
                        }
                        // Stored after the decision whether or not a reconnect happened, so the
                        // next change is compared with the latest link state.
                        tracker.lastSnapshot = snapshot;
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    // Moves running work into the foreground through WorkManager's processor and
                    // then asks SystemForegroundService to show the work's notification.
                    WorkForegroundUpdater updater = (WorkForegroundUpdater) this.target;
                    UUID workId = (UUID) this.payload;
                    ForegroundInfo foregroundInfo = (ForegroundInfo) this.session;
                    Context context = (Context) this.extra;
                    String workSpecId = workId.toString();
                    WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
                    WorkSpec workSpec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(workSpecId);
                    // If the work spec is gone, or if F2.a_2.a returns true for its state, the
                    // call fails with IllegalStateException and nothing is started or notified.
                    if (workSpec == null || F2.a_2.a(workSpec.state)) {
                        throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    }
                    Processor processor = workManager.getProcessor();
                    // A foreground service start is requested only when the work is enqueued in
                    // the processor. Without one, the notify intent below is still sent.
                    processor.startForeground(workSpecId, foregroundInfo);
                    // The notify intent carries the notification id, service type, notification,
                    // work spec id and generation; this branch returns null instead of Unit.
                    WorkGenerationalId generationalId = a.a_2.u(workSpec);
                    Intent notifyIntent = new Intent(context, SystemForegroundService.class);
                    notifyIntent.setAction("ACTION_NOTIFY");
                    notifyIntent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.getNotificationId());
                    notifyIntent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.getForegroundServiceType());
                    notifyIntent.putExtra("KEY_NOTIFICATION", foregroundInfo.getNotification());
                    notifyIntent.putExtra("KEY_WORKSPEC_ID", generationalId.getWorkSpecId());
                    notifyIntent.putExtra("KEY_GENERATION", generationalId.getGeneration());
                    context.startService(notifyIntent);
                    return null;
                }
                case 3: {
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    WebLinkRequest request = (WebLinkRequest) this.payload;
                    Serializable result = (Serializable) this.session;
                    v0.e_2 pending = (v0.e_2) this.extra;
                    String url = null;
                    // A result for a request that is no longer current for the current account is
                    // ignored completely: no finish call, no error and no URL.
                    if (activity.webLogin.isCurrent(request, activity.currentAccount())) {
                        // A failed Result yields no code, so url stays null and the error path
                        // below runs.
                        String code = (String) (result instanceof Result.Failure ? null : result);
                        if (code != null) {
                            WebLoginCoordinator coordinator = activity.webLogin;
                            AccountOperationToken account = activity.currentAccount();
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            // The currency check and the clearing of coordinator.pending happen
                            // under the coordinator's monitor, so they cannot interleave with
                            // another thread's use of the same pending request.
                            synchronized (coordinator) {
                                if (coordinator.isCurrent((WebLinkRequest) pending.f, account)) {
                                    coordinator.pending = null;
                                    url = ((WebSessionLinkParser) ((WebLinkRequest) pending.f).requestID)
                                            .completionUrl(elapsedRealtime, ((StringPair) pending.g).first, code);
                                }
                            }
                        }
                        // The request is finished whether or not a completion URL was built.
                        activity.webLogin.finish(request);
                        // Without a URL the in-progress flag is reset and an error is shown; with
                        // one, the URL is opened and the flag is left as it was.
                        if (url == null) {
                            activity.webLoginInProgress = false;
                            LocalizedStrings strings = LocalizedStrings.instance;
                            activity.showError(LocalizedStrings.getString("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u043e\u0439\u0442\u0438 \u043d\u0430 \u0441\u0430\u0439\u0442. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u0435\u0440\u0435\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f."));
                        } else {
                            activity.openUrl(url);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    AtomicLong operationIds = WelraLioMainActivity.operationIds;
                    VpnSessionApi vpnSessions = ((WelraLioMainActivity) this.target).api().vpnSessions;
                    String sessionId = ((SessionEndTracker) this.payload).sessionId;
                    JSONObject object = new JSONObject();
                    DeviceIdentity identity = (DeviceIdentity) this.session;
                    // The device id goes both into the JSON body and as the final reportEvent
                    // argument; the API's result is returned as this job's value.
                    JSONObject body = object.put("device_id", identity.deviceID)
                            .put("reason_code", "user_reconnect_before_new_profile")
                            .put("safe_details", new JSONObject().put("client_local_tunnel", "stopped"));
                    return VpnSessionApi.reportEvent(vpnSessions, sessionId, body, (AuthSession) this.extra, identity.deviceID);
                }
                case 5: {
                    AtomicLong operationIds = WelraLioMainActivity.operationIds;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    AccountOperationToken current = activity.currentOperationToken();
                    AccountOperationToken token = (AccountOperationToken) this.session;
                    // A failure for an older operation, or one whose ModeCheckTask returns false,
                    // changes nothing; only the current operation records the failure and stops
                    // connecting.
                    if (Intrinsics.areEqual(token, current) && (Boolean) ((ModeCheckTask) this.payload).invoke()) {
                        activity.recordConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
                        activity.stopConnecting();
                        ApiException error = (ApiException) this.extra;
                        String message = error.getMessage();
                        if (message == null) {
                            message = "";
                        }
                        Integer accessCodeVersion = error.accessCodeVersion;
                        String accessCode = error.accessCode;
                        String versionedCode;
                        // The server access code is trusted only for access code version 1; a null
                        // or different version discards the code, so no access state is derived
                        // from it.
                        if (accessCodeVersion == null || accessCodeVersion.intValue() != 1) {
                            versionedCode = null;
                        } else {
                            versionedCode = accessCode;
                        }
                        AccessState accessState;
                        if (versionedCode != null) {
                            accessState = AccessStatusKt.mapAccessState(versionedCode);
                        } else {
                            accessState = null;
                        }
                        SessionState state = activity.state;
                        // A recognised access state replaces the stored one, clears its detail and
                        // action, and schedules an immediate access refresh.
                        if (accessState != null) {
                            state.accessState = accessState;
                            state.accessDetail = null;
                            state.accessAction = null;
                            AccessStatusKt.scheduleImmediateRefresh(activity);
                        }
                        int status = error.status;
                        // The apps-not-entitled case needs all three parts: status 403, either
                        // state.phoneNumber or state.publicKey equal to "custom_apps", and one of
                        // the two entitlement keys in the message.
                        boolean appsNotEntitled = status == 403
                                && (Intrinsics.areEqual(state.phoneNumber, "custom_apps")
                                || Intrinsics.areEqual(state.publicKey, "custom_apps"))
                                && (message.contains("profiles.android_app_selection_not_entitled")
                                || message.contains("profiles.entitlement_required"));
                        boolean prepared = activity.isVpnPrepared();
                        String text;
                        // Messages are tried in a fixed priority: apps not entitled, missing app
                        // error code, expired, suspended, payment processing, then device limit
                        // from a version 1 code, then the state-based cases.
                        if (appsNotEntitled) {
                            LocalizedStrings strings = LocalizedStrings.instance;
                            text = LocalizedStrings.getString("\u041d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u0432\u0445\u043e\u0434\u044f\u0442 \u0432 \u0442\u0430\u0440\u0438\u0444. \u041e\u0431\u043d\u043e\u0432\u043b\u044f\u0435\u043c \u0441\u043f\u0438\u0441\u043e\u043a.");
                        } else if (Intrinsics.areEqual(error.errorCode, "android_app_missing")) {
                            LocalizedStrings strings = LocalizedStrings.instance;
                            text = LocalizedStrings.getString("\u041d\u0438 \u043e\u0434\u043d\u043e \u0438\u0437 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u043d\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e.");
                        } else if (accessState == AccessState.ACCESS_EXPIRED) {
                            VpnMessages2 messages = VpnMessages2.instance;
                            text = VpnMessages2.localize("Your subscription has ended and the VPN isn't connected. Choose a plan to continue.",
                                    "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u043b\u0430\u0441\u044c, VPN \u043d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d. \u041e\u0444\u043e\u0440\u043c\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c.");
                        } else if (accessState == AccessState.ACCOUNT_SUSPENDED) {
                            LocalizedStrings strings = LocalizedStrings.instance;
                            text = LocalizedStrings.getString("\u0414\u043e\u0441\u0442\u0443\u043f \u043f\u0440\u0438\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d. \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443 \u0438\u043b\u0438 \u043e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c \u0432 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0443.");
                        } else if (accessState == AccessState.PAYMENT_PROCESSING) {
                            LocalizedStrings strings = LocalizedStrings.instance;
                            text = LocalizedStrings.getString("\u041f\u043b\u0430\u0442\u0451\u0436 \u0435\u0449\u0451 \u043e\u0431\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u0442\u0441\u044f. \u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u0441\u0442\u0430\u0442\u0443\u0441 \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0438 \u043d\u0435\u043c\u043d\u043e\u0433\u043e \u043f\u043e\u0437\u0436\u0435.");
                        } else if (accessCodeVersion == null || accessCodeVersion.intValue() != 1
                                || !Intrinsics.areEqual(accessCode, "DEVICE_LIMIT_REACHED")) {
                            if (accessState == AccessState.DEVICE_LIMIT_REACHED) {
                                LocalizedStrings strings = LocalizedStrings.instance;
                                text = LocalizedStrings.getString("\u041b\u0438\u043c\u0438\u0442 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f \u0438\u0441\u0447\u0435\u0440\u043f\u0430\u043d. \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443.");
                            } else if (accessState == AccessState.TEMPORARILY_UNAVAILABLE) {
                                LocalizedStrings strings = LocalizedStrings.instance;
                                text = LocalizedStrings.getString("\u0421\u0435\u0440\u0432\u0438\u0441 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d\u043d\u044b\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d.");
                            } else {
                                Boolean retryable = Boolean.TRUE;
                                // A non-retryable status below 500 gets a message with the status
                                // number in it. For example, 409 with retryable false or absent
                                // shows the number. Both 503 and 409 with retryable true get the
                                // temporary-outage text instead.
                                if (!Intrinsics.areEqual(error.retryable, retryable) && status < 500) {
                                    LocalizedStrings strings = LocalizedStrings.instance;
                                    text = LocalizedStrings.getString("\u0421\u0435\u0440\u0432\u0438\u0441 8tunnel \u0432\u0435\u0440\u043d\u0443\u043b \u043e\u0448\u0438\u0431\u043a\u0443 {0}. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.",
                                            String.valueOf(status));
                                } else {
                                    LocalizedStrings strings = LocalizedStrings.instance;
                                    text = LocalizedStrings.getString("\u0421\u0435\u0440\u0432\u0438\u0441 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d\u043d\u044b\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d.");
                                }
                            }
                        } else {
                            text = EntitlementSupport.buildDeviceLimitMessage(state.installation);
                            if (text == null) {
                                LocalizedStrings strings = LocalizedStrings.instance;
                                text = LocalizedStrings.getString("\u0414\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442 \u043b\u0438\u043c\u0438\u0442 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432. \u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u043d\u0435\u043d\u0443\u0436\u043d\u043e\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e, \u0447\u0442\u043e\u0431\u044b \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u044d\u0442\u043e.");
                            }
                        }
                        state.showMessage(text);
                        boolean showRetry;
                        // Retry is offered only when the VPN is already prepared and a new
                        // connect may start (canRetryConnection).
                        if (prepared && activity.canRetryConnection()) {
                            showRetry = true;
                        } else {
                            showRetry = false;
                        }
                        // Stores the retry decision computed above in state.isHidden.
                        state.isHidden = showRetry;
                        // The prepare hint is set only when the VPN is not yet prepared, so it can
                        // never be set together with the retry flag, which needs a prepared VPN.
                        state.showPrepareHint = !prepared && activity.canPrepareVpn();
                        activity.refreshControls();
                        activity.renderState();
                        // Only in the apps-not-entitled case is a follow-up task posted to the
                        // activity handler with the token, after the failure UI has been rendered.
                        if (appsNotEntitled) {
                            activity.handler.post(new o0.d_2(11, token, activity));
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 6: {
                    AtomicLong operationIds = WelraLioMainActivity.operationIds;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    AccountOperationToken current = activity.currentOperationToken();
                    if (Intrinsics.areEqual((AccountOperationToken) this.session, current) && (Boolean) ((ModeCheckTask) this.payload).invoke()) {
                        activity.recordConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
                        activity.stopConnecting();
                        // Signed-out, entitlement-blocked and approval-required reasons trigger an
                        // access refresh before the message is chosen.
                        Set set = ArraysKt.toSet(new ConnectBlockReason[]{ConnectBlockReason.SIGNED_OUT, ConnectBlockReason.ENTITLEMENT_BLOCKED,
                                ConnectBlockReason.DEVICE_APPROVAL_REQUIRED});
                        ConnectBlockReason reason = ((RoutingException) this.extra).reason;
                        if (set.contains(reason)) {
                            activity.refreshAccess();
                        }
                        boolean prepared = activity.isVpnPrepared();
                        // The message is chosen by the reason's ordinal (1, 6, 8, 3, 4 or anything
                        // else), so reordering the ConnectBlockReason constants silently changes
                        // which text is shown.
                        int ordinal = reason.ordinal();
                        SessionState state = activity.state;
                        String text;
                        if (ordinal == 1) {
                            AccessState accessState = state.accessState;
                            AccessState expired = AccessState.ACCESS_EXPIRED;
                            // The expired-plan text is used when the stored state is
                            // ACCESS_EXPIRED or when mapAccessState(null) maps to ACCESS_EXPIRED;
                            // otherwise the plan-restriction text is shown.
                            if (accessState != expired && AccessStatusKt.mapAccessState(null) != expired) {
                                LocalizedStrings strings = LocalizedStrings.instance;
                                text = LocalizedStrings.getString("\u0422\u0430\u0440\u0438\u0444 \u043d\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0430\u0435\u0442 \u043d\u043e\u0432\u043e\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 VPN. \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0442\u0430\u0440\u0438\u0444\u044b \u0438\u043b\u0438 \u043d\u0430\u043f\u0438\u0448\u0438\u0442\u0435 \u0432 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0443.");
                            } else {
                                VpnMessages2 messages = VpnMessages2.instance;
                                text = VpnMessages2.localize("Your subscription has ended and the VPN isn't connected. Choose a plan to continue.",
                                        "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u043b\u0430\u0441\u044c, VPN \u043d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d. \u041e\u0444\u043e\u0440\u043c\u0438\u0442\u0435 \u0442\u0430\u0440\u0438\u0444, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c.");
                            }
                        } else if (ordinal == 6) {
                            LocalizedStrings strings = LocalizedStrings.instance;
                            text = LocalizedStrings.getString("\u0421\u0435\u0440\u0432\u0435\u0440 VPN \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f \u0441\u043d\u043e\u0432\u0430.");
                        } else if (ordinal == 8) {
                            LocalizedStrings strings = LocalizedStrings.instance;
                            text = LocalizedStrings.getString("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043f\u043e\u0434\u043b\u0438\u043d\u043d\u043e\u0441\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a VPN. \u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043d\u0435 \u0437\u0430\u043f\u0443\u0449\u0435\u043d\u043e.");
                        } else if (ordinal == 3) {
                            text = EntitlementSupport.buildDeviceLimitMessage(state.installation);
                            if (text == null) {
                                LocalizedStrings strings = LocalizedStrings.instance;
                                text = LocalizedStrings.getString("\u0414\u043b\u044f VPN \u043d\u0430 \u044d\u0442\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043d\u0443\u0436\u043d\u043e \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u0430\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440\u0430.");
                            }
                        } else if (ordinal == 4) {
                            LocalizedStrings strings = LocalizedStrings.instance;
                            text = LocalizedStrings.getString("\u041d\u0438 \u043e\u0434\u043d\u043e \u0438\u0437 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u043d\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e.");
                        } else {
                            LocalizedStrings strings = LocalizedStrings.instance;
                            text = LocalizedStrings.getString("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u0438\u0442\u044c \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 VPN.");
                        }
                        state.showMessage(text);
                        boolean showRetry;
                        // Retry and prepare-hint flags follow the same rules as the API-failure
                        // branch, but no follow-up task is posted here.
                        if (prepared && activity.canRetryConnection()) {
                            showRetry = true;
                        } else {
                            showRetry = false;
                        }
                        state.isHidden = showRetry;
                        state.showPrepareHint = !prepared && activity.canPrepareVpn();
                        activity.refreshControls();
                        activity.renderState();
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    AtomicLong operationIds = WelraLioMainActivity.operationIds;
                    Ref.ObjectRef profileIdRef = (Ref.ObjectRef) this.target;
                    Object currentProfileId = profileIdRef.element;
                    CorrelationContext context = (CorrelationContext) this.extra;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.payload;
                    JSONObject body = (JSONObject) this.session;
                    JSONObject object;
                    // A null profile id creates a new profile. Otherwise the id is passed through
                    // encodePathSegment, appended to the custom-profile path and sent as a PATCH
                    // with the operation renamed to custom_profile_update. Either way the server's
                    // JSON is returned.
                    if (currentProfileId == null) {
                        CustomProfileApi customProfiles = activity.api().customProfiles;
                        object = customProfiles.create(body, context);
                    } else {
                        CustomProfileApi customProfiles = activity.api().customProfiles;
                        Object profileIdValue = profileIdRef.element;
                        if (profileIdValue == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        String profileId = (String) profileIdValue;
                        String path = "/v1/profiles/custom/".concat(AndroidUpdateUtils.encodePathSegment(profileId));
                        CorrelationContext updateContext = context.withOperation("custom_profile_update");
                        String baseUrl = customProfiles.baseUrl;
                        object = ApiClient.requestWithDefaults(customProfiles.http, "PATCH", baseUrl, path, body, updateContext, null, null, 448);
                    }
                    return object;
                }
                case 8: {
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    AccountOperationToken token = (AccountOperationToken) this.session;
                    ConfirmationPolicy policy = (ConfirmationPolicy) this.payload;
                    Ref.ObjectRef authSessionRef = (Ref.ObjectRef) this.extra;
                    Object lock = activity.pendingLock;
                    Iterable pendingActions;
                    // Only a call whose token equals pendingToken proceeds. It clears the token
                    // and takes a copy of the queued actions under the lock, so a second call with
                    // the same token returns early and the actions run outside the lock.
                    synchronized (lock) {
                        if (!Intrinsics.areEqual(activity.pendingToken, token)) {
                            return Unit.INSTANCE;
                        }
                        activity.pendingToken = null;
                        pendingActions = CollectionsKt.toList(activity.pendingActions);
                        activity.pendingActions.clear();
                    }
                    // If the account generation moved on, nothing more happens and the copied
                    // actions are dropped, since they were already removed from the queue.
                    if (token.generation == activity.accountGeneration.get()) {
                        String tenantId = token.tenantId;
                        AuthSession authSession = activity.state.snapshotCache;
                        Object confirmedSession;
                        // The message and queued actions run only when the tenant matches the
                        // cached session's tenant and one of three holds: confirmation is not
                        // required, no session is present, or requestConfirmation returns false.
                        // When requestConfirmation returns true, this call runs nothing further
                        // and the copied actions are dropped.
                        if (tenantId.equals(authSession != null ? authSession.tenant.tenantId : null)
                                && (policy != ConfirmationPolicy.REQUIRE_CONFIRMATION
                                || (confirmedSession = authSessionRef.element) == null
                                || !activity.requestConfirmation(token, (AuthSession) confirmedSession))) {
                            SessionState state = activity.state;
                            LocalizedStrings strings = LocalizedStrings.instance;
                            state.showMessage(LocalizedStrings.getString("\u0412\u044b \u043f\u043e-\u043f\u0440\u0435\u0436\u043d\u0435\u043c\u0443 \u0432 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0435. \u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430."));
                            activity.renderState();
                            // Actions run on the calling thread, in queue order, after the state
                            // has been rendered.
                            for (Function0<?> action : (Iterable<Function0<?>>) pendingActions) {
                                action.invoke();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    String key = (String) this.payload;
                    Object value = this.extra;
                    AccountOperationToken token = (AccountOperationToken) this.session;
                    // Tenant and generation are captured before the network call so that both the
                    // success and failure results are applied only if the same account is still
                    // current.
                    String tenantId = token.tenantId;
                    long generation = token.generation;
                    AtomicLong operationIds = WelraLioMainActivity.operationIds;
                    try {
                        AuthApi privacy = activity.api().privacy;
                        // The body carries only the changed key with its value plus a fixed
                        // client_reason, so other settings are left as the server has them.
                        JSONObject body = new JSONObject().put(key, value)
                                .put("client_reason", "android_settings_change");
                        CorrelationContext context = new CorrelationContext(7, null, null);
                        PrivacySettings settings = ResponseParsers.parsePrivacySettings(ApiClient.requestWithDefaults(privacy.client, "PATCH", privacy.baseUrl, "/v1/privacy/me/settings", body, context,
                                null, null, 448));
                        // The parsed settings are applied through a PrivacySettingsTask; any
                        // exception from the request or parsing instead runs the
                        // ActivityActionTask fallback, and both go through runIfCurrent.
                        activity.runIfCurrent(generation, tenantId, new PrivacySettingsTask(activity, settings, 0));
                    } catch (Exception error) {
                        ActivityActionTask fallback = new ActivityActionTask(activity, 22);
                        activity.runIfCurrent(generation, tenantId, fallback);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown with its own
        // type; the RuntimeException return type only lets callers write throw rethrow(e) as a
        // statement that ends the branch.
        throw (T) thrown;
    }
}
