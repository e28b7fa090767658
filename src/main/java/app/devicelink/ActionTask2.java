/*
 * Packs one deferred action and up to three untyped operands into a Function0 whose invoke() picks
 * the action by kind and casts each operand to the type that action needs. Kinds 0 through 23 each
 * have a case, and any other value falls to the default case, which dismisses a dialog and hands a
 * JSON object to a callback. Most branches return Unit. Kinds 17 and 23 return a request result,
 * and kind 21 returns either null or a new kind 23 task, so some callers must act on the return
 * value. Several branches do network work inside try/catch and pass the result or the wrapped
 * failure to runForOperation, keyed by an operation's generation and tenant ID. Kind 11 chains
 * into kind 14 the same way.
 */
package app.devicelink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.access.DispatchTask;
import app.access.SettingsContinuation;
import app.access.TaskRunnable;
import app.android.control.AuthSession;
import app.android.control.ConnectionEvent;
import app.android.control.CorrelationContext;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import app.android.control.HexDigest;
import app.android.control.TenantContext;
import app.api.ApiClient;
import app.api.ApiException;
import app.api.AuthApi;
import app.api.BillingApi;
import app.api.CustomProfileApi;
import app.api.VpnSessionApi;
import app.billing.NetworkWatcher;
import app.billing.SubscriptionTask;
import app.billing.VpnIntents;
import app.connection.PersistentConnectionReader;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.log.MessagingHelpers;
import app.tunnel.vpn.Dispatcher;
import app.update.DownloadState;
import app.update.DownloadState2;
import app.update.PushBroadcastMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import app.welralio.ui.ActivityActionRunnable;
import app.welralio.ui.ActivityResultAction;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.ConnectStage;
import app.welralio.ui.DataLabels;
import app.welralio.ui.GatewayRegionOption;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.MainActivityAction5;
import app.welralio.ui.ModeCheckTask;
import app.welralio.ui.NativeWebAccount;
import app.welralio.ui.OrbitLoadingView;
import app.welralio.ui.Palette;
import app.welralio.ui.PreviousPaidSubscription;
import app.welralio.ui.RegionMapView;
import app.welralio.ui.RegisteredDeviceRecord;
import app.welralio.ui.RuntimeStatusEvent;
import app.welralio.ui.Screen;
import app.welralio.ui.SessionState;
import app.welralio.ui.SignInMethod;
import app.welralio.ui.StringPair;
import app.welralio.ui.TitledAlertDialogBuilder;
import app.welralio.ui.TokenValidator;
import app.welralio.ui.VerificationVerdict;
import app.welralio.ui.VpnMessages2;
import app.welralio.ui.WebSessionLinkParser;
import util.AndroidUpdateUtils;
import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

/**
 * Deferred action; {@link #kind} selects which action runs with the three operands.
 */
public final class ActionTask2 implements Function0 {
    /**
     * Selects the branch in invoke(). It is fixed at construction, and any value other than 0 to
     * 23 runs the default dismiss-and-callback branch.
     */
    public final int kind;
    /**
     * The role of each operand depends on kind. Kinds 12 and 15 put the AccountOperationToken
     * first and the activity second, while most activity branches put the activity first, so
     * operand order must match the case that reads it.
     */
    public final Object first;
    /**
     * A null is accepted only where the branch checks for it or casts it to a nullable use. Kind
     * 19 handles a null first operand, and kind 20 handles a null Boolean.
     */
    public final Object second;
    /**
     * Kind 15 tolerates a null callback here. Kind 16 iterates it as a list of Function0 and so
     * requires it to be non-null.
     */
    public final Object third;

    /**
     * The kind argument comes last in this signature, though it is the first field. Nothing is
     * checked here, so a wrong operand type shows up only as a ClassCastException when invoke()
     * runs.
     */
    public ActionTask2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Runs the branch for kind on the caller's thread. The branches that call APIs block, so
     * callers are expected to invoke those kinds off the UI thread and let runForOperation or a
     * Handler bring results back.
     */
    @Override
    public final Object invoke() {
        // This value is the return of kind 21 when validation fails. Kind 16 also uses it as the
        // null fallback when there is no cached session to compare against.
        Object obj = null;
        switch (this.kind) {
            case 0:
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.first;
                // The callback and request result are wrapped in a SettingsContinuation of kind 5,
                // so the controller's refresh reports back through that continuation.
                SettingsContinuation settingsContinuation = new SettingsContinuation(5, (Function2) this.second, (RequestResult) this.third);
                DeviceLinkController.refreshFromSource(deviceLinkController, settingsContinuation);
                return Unit.INSTANCE;
            case 1:
                // The session goes second and the reason string third, both forwarded unchanged to
                // the revoke dialog.
                DeviceLinkSession deviceLinkSession = (DeviceLinkSession) this.second;
                ((DeviceLinkController) this.first).showRevokeDialog(deviceLinkSession, (String) this.third);
                return Unit.INSTANCE;
            case 2:
                TelegramLogin leaseClient = (TelegramLogin) this.first;
                Lease lease = (Lease) this.second;
                List list = (List) this.third;
                Object leaseResult;
                try {
                    // single() throws when the list is empty or holds more than one element. That
                    // throw lands in the same catch as a fetch error, so a wrong list size is
                    // reported to the user like a failed fetch.
                    Object single = CollectionsKt.single(list);
                    Intrinsics.checkNotNullExpressionValue(single, "single(...)");
                    leaseResult = leaseClient.fetchValue(lease, (String) single);
                } catch (Throwable th) {
                    leaseResult = MessagingHelpers.toFailure(th);
                }
                Object outcome;
                // leaseResult is either the fetched String or a failure object. A null exception
                // means success, which is wrapped in a TextResult, while any failure collapses to
                // the shared ActivityRunnable2 instance with no error detail.
                if (lang.Result.exceptionOrNull(leaseResult) == null) {
                    String str = (String) leaseResult;
                    outcome = new TextResult(str);
                } else {
                    outcome = ActivityRunnable2.INSTANCE;
                }
                ((Handler) leaseClient.handler).post(new DispatchTask(leaseClient, lease, outcome, 2));
                return Unit.INSTANCE;
            case 3:
                Executor executor = (Executor) this.first;
                // Kinds 3, 4 and 5 each forward a credential callback onto the caller-supplied
                // executor. Kind 3 passes a generic result, kind 4 a GetCredentialResponse and
                // kind 5 a GetCredentialException, so the callback always runs on that executor.
                TaskRunnable taskRunnable = new TaskRunnable(11, (androidx.credentials.CredentialManagerCallback) this.second, this.third);
                executor.execute(taskRunnable);
                return Unit.INSTANCE;
            case 4:
                Executor executor2 = (Executor) this.first;
                TaskRunnable taskRunnable2 = new TaskRunnable(12, (androidx.credentials.CredentialManagerCallback) this.second, (androidx.credentials.GetCredentialResponse) this.third);
                executor2.execute(taskRunnable2);
                return Unit.INSTANCE;
            case 5:
                Executor executor3 = (Executor) this.first;
                app.tasks.ResultDeliverer resultDeliverer = new app.tasks.ResultDeliverer((androidx.credentials.CredentialManagerCallback) this.second, (androidx.credentials.exceptions.GetCredentialException) this.third, 0);
                executor3.execute(resultDeliverer);
                return Unit.INSTANCE;
            case 6:
                NetworkWatcher networkWatcher = (NetworkWatcher) this.first;
                Long valueOf = networkWatcher.networkHandle;
                Network network = (Network) this.second;
                long networkHandle = network.getNetworkHandle();
                // A loss is acted on only when it is the network currently tracked. For example,
                // with handle 100 tracked and network 200 lost, nothing happens. A null tracked
                // handle means every loss is ignored.
                if (valueOf != null && valueOf.longValue() == networkHandle) {
                    VpnIntents vpnIntents = WelraLioVpnService.Companion;
                    WelraLioVpnService welraLioVpnService = (WelraLioVpnService) this.third;
                    // The service is told first, and then the handle and link are cleared, so a
                    // repeated loss callback for the same network finds nothing tracked and is a
                    // no-op.
                    welraLioVpnService.handleNetworkLost();
                    networkWatcher.networkHandle = null;
                    networkWatcher.link = null;
                }
                return Unit.INSTANCE;
            case 7:
                WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.first;
                WebLinkRequest webLinkRequest = (WebLinkRequest) this.second;
                v0.e_2 dispatcher = (v0.e_2) this.third;
                // All three guards must hold: the activity is not finishing, the request's
                // operation generation still equals the current circleRipple counter, and
                // connectionGate accepts this request. A stale or finishing request therefore
                // makes no exchange call at all.
                if (!welraLioMainActivity.finishing && ((NativeWebAccount) webLinkRequest.idempotencyKey).operation.generation == welraLioMainActivity.circleRipple.get() && welraLioMainActivity.connectionGate.accepts(webLinkRequest, (NativeWebAccount) webLinkRequest.idempotencyKey)) {
                    Object success;
                    try {
                        // Any exception from the exchange becomes a failure value. Success and
                        // failure alike are handed to ActionTask kind 3 through runForOperation,
                        // which receives the operation's generation and tenant ID.
                        success = welraLioMainActivity.getDependencies().webSessionApi.exchange(((StringPair) dispatcher.g).second, ((WebSessionLinkParser) webLinkRequest.requestID).callbackPath);
                    } catch (Throwable th2) {
                        success = MessagingHelpers.toFailure(th2);
                    }
                    AccountOperationToken accountOperationToken = ((NativeWebAccount) webLinkRequest.idempotencyKey).operation;
                    welraLioMainActivity.runForOperation(accountOperationToken.generation, accountOperationToken.tenantID, new ActionTask(welraLioMainActivity, webLinkRequest, success, dispatcher, 3));
                }
                return Unit.INSTANCE;
            case 8:
                WelraLioMainActivity welraLioMainActivity2 = (WelraLioMainActivity) this.first;
                AuthSession authSession = (AuthSession) this.third;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                Object invokeResult;
                try {
                    // The session call's result is kept as a success-or-failure value so that the
                    // tenant check below can turn a success into a failure too.
                    invokeResult = welraLioMainActivity2.getApiClient().runWithSession(authSession, new MainActivityAction5(welraLioMainActivity2, 1));
                } catch (Throwable th3) {
                    invokeResult = MessagingHelpers.toFailure(th3);
                }
                if (!(invokeResult instanceof Result.Failure)) {
                    TenantContext tenantContext = authSession.tenant;
                    try {
                        JSONObject response = (JSONObject) invokeResult;
                        // The response must name the same tenant id and user id as the session's
                        // TenantContext. A missing tenant or user object makes getJSONObject
                        // throw, and a mismatch throws here. For example, session tenant "t1"
                        // against response tenant "t2" ends as a failure.
                        if (!Intrinsics.areEqual(response.getJSONObject("tenant").getString("id"), tenantContext.tenantId) || !Intrinsics.areEqual(response.getJSONObject("user").getString("id"), tenantContext.userId)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                    } catch (Throwable th3) {
                        invokeResult = MessagingHelpers.toFailure(th3);
                    }
                }
                Object obj3 = invokeResult;
                // Any failure, from the call or from the identity check, is reduced to a null JSON
                // object. ActivityResultAction therefore sees only a verified response or null.
                if (invokeResult instanceof Result.Failure) {
                    obj3 = null;
                }
                JSONObject jSONObject = (JSONObject) obj3;
                welraLioMainActivity2.getClass();
                AccountOperationToken accountOperationToken2 = (AccountOperationToken) this.second;
                welraLioMainActivity2.runForOperation(accountOperationToken2.generation, accountOperationToken2.tenantID, new ActivityResultAction(welraLioMainActivity2, jSONObject, 1));
                return Unit.INSTANCE;
            case 9:
                WelraLioMainActivity welraLioMainActivity3 = (WelraLioMainActivity) this.first;
                AuthSession session = (AuthSession) this.second;
                JSONObject jSONObject2 = (JSONObject) this.third;
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                try {
                    AuthApi authApi = welraLioMainActivity3.getDependencies().authApi;
                    TenantContext tenantContext2 = session.tenant;
                    // A null event body throws here, but the throw is inside the try, so it is
                    // swallowed just like a failed POST.
                    Intrinsics.checkNotNull(jSONObject2);
                    CorrelationContext correlationContext2 = new CorrelationContext(7, null, null);
                    authApi.getClass();
                    // This reports a diagnostics event and ignores the result. The catch below
                    // discards every error, so nothing is retried or reported back.
                    ApiClient.requestWithDefaults(authApi.client, "POST", authApi.baseUrl, "/v1/diagnostics/events", jSONObject2, correlationContext2, null, null, 448);
                } catch (Throwable th4) {
                    MessagingHelpers.toFailure(th4);
                }
                return Unit.INSTANCE;
            case 10:
                AtomicLong atomicLong3 = WelraLioMainActivity.nextRequestId;
                WelraLioMainActivity regionActivity = (WelraLioMainActivity) this.first;
                // Nothing happens while the activity reports busy, which keeps a region tap from
                // starting a second change mid-operation.
                if (!regionActivity.isBusy()) {
                    Object pendingList = regionActivity.state.pendingList;
                    // An empty pending list ends the action without any change.
                    if (pendingList == null || !((Collection) pendingList).isEmpty()) {
                        Iterator it = ((Iterable) pendingList).iterator();
                        GatewayRegionOption gatewayRegionOption;
                        String str2;
                        GatewayRegionOption gatewayRegionOption2;
                        String selectedRegionId;
                        // Act only on the first option matching the selected region that still has healthy nodes.
                        do {
                            if (!it.hasNext()) {
                                return Unit.INSTANCE;
                            }
                            gatewayRegionOption = (GatewayRegionOption) it.next();
                            str2 = gatewayRegionOption.regionId;
                            gatewayRegionOption2 = (GatewayRegionOption) this.second;
                            selectedRegionId = gatewayRegionOption2.regionId;
                        } while (!Intrinsics.areEqual(str2, selectedRegionId) || gatewayRegionOption.healthyNodeCount <= 0);
                        // When previousSteps is present and the selected region equals the third
                        // operand, the map switches to "region" mode, but only if the map view
                        // exists and has memory. The selection refreshes in either case.
                        if (regionActivity.previousSteps != null) {
                            if (Intrinsics.areEqual(selectedRegionId, (String) this.third)) {
                                RegionMapView regionMapView = regionActivity.accountState2;
                                if (regionMapView != null && regionMapView.getMemory() != null) {
                                    regionMapView.setMode("region");
                                }
                            }
                            regionActivity.refreshSelection();
                        }
                        // The display name comes from the selected option in the second operand,
                        // not from the matched list entry. The region id is the same for both.
                        regionActivity.requestRegionChange(selectedRegionId, gatewayRegionOption2.displayName);
                    }
                }
                return Unit.INSTANCE;
            case 11:
                WelraLioMainActivity welraLioMainActivity4 = (WelraLioMainActivity) this.first;
                String str3 = (String) this.second;
                AccountOperationToken accountOperationToken3 = (AccountOperationToken) this.third;
                String str4 = accountOperationToken3.tenantID;
                long j = accountOperationToken3.generation;
                AtomicLong atomicLong4 = WelraLioMainActivity.nextRequestId;
                try {
                    // The order matters: claim the promotion, then fetch the subscription, parse
                    // it, and only then clear the pending promotion. A failure at any step leaves
                    // the clear to the catch blocks below.
                    VpnSessionApi.claimGroupPromotion(welraLioMainActivity4.getDependencies().promotionApi, str3);
                    JSONObject subscription = BillingApi.getSubscription(welraLioMainActivity4.getDependencies().billingApi);
                    EntitlementSnapshot entitlement = welraLioMainActivity4.parseEntitlement(subscription);
                    welraLioMainActivity4.clearPendingGroupPromotion(str3);
                    // On success this schedules this class with kind 14, carrying the parsed
                    // entitlement and the raw subscription JSON, for the operation's generation
                    // and tenant.
                    welraLioMainActivity4.runForOperation(j, str4, new ActionTask2(welraLioMainActivity4, entitlement, subscription, 14));
                } catch (ApiException e) {
                    Regex regex = TokenValidator.TOKEN_PATTERN;
                    // A retryable status keeps the pending promotion so it can be claimed again
                    // later. A non-retryable one clears it. z2, true only when not retryable,
                    // tells SubscriptionTask which case occurred.
                    boolean isRetryableStatus = TokenValidator.isRetryableStatus(e.statusCode);
                    boolean z2 = !isRetryableStatus;
                    if (!isRetryableStatus) {
                        welraLioMainActivity4.clearPendingGroupPromotion(str3);
                    }
                    welraLioMainActivity4.getClass();
                    welraLioMainActivity4.runForOperation(j, str4, new SubscriptionTask(z2, welraLioMainActivity4, str3, e, 2));
                } catch (Exception e2) {
                    welraLioMainActivity4.getClass();
                    // Exceptions that are not ApiException leave the pending promotion in place
                    // and run MainActivityAction5 kind 0 for the same operation.
                    welraLioMainActivity4.runForOperation(j, str4, new MainActivityAction5(welraLioMainActivity4, 0));
                }
                return Unit.INSTANCE;
            case 12:
                AtomicLong atomicLong5 = WelraLioMainActivity.nextRequestId;
                WelraLioMainActivity welraLioMainActivity5 = (WelraLioMainActivity) this.second;
                // The token must still be the current account, and the ModeCheckTask must return
                // true. Otherwise a failure from an earlier account or mode is dropped.
                if (Intrinsics.areEqual((AccountOperationToken) this.first, welraLioMainActivity5.currentAccount()) && ((Boolean) ((ModeCheckTask) this.third).invoke()).booleanValue()) {
                    welraLioMainActivity5.recordConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
                    welraLioMainActivity5.stopConnectionAttempt();
                    // Pending changes are committed after the attempt is stopped, and the commit
                    // result drives both flags below.
                    boolean commitPendingChanges = welraLioMainActivity5.commitPendingChanges();
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    String string = LocalizedStrings.getString("8tunnel \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u044d\u0442\u043e \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                    SessionState sessionState = welraLioMainActivity5.state;
                    sessionState.setDeviceLocale(string);
                    VerificationVerdict verificationVerdict = sessionState.serviceConnection;
                    // isBusy is true only when the commit succeeded, connecting is allowed and a
                    // non-null verdict is verified.
                    sessionState.isBusy = commitPendingChanges && sessionState.isConnectAllowed && verificationVerdict != null && verificationVerdict.verified;
                    // isHidden is true only when the commit failed and a retry is possible. For
                    // example, commit false and canRetry true give isHidden true and isBusy false.
                    sessionState.isHidden = (commitPendingChanges || !welraLioMainActivity5.canRetryConnection()) ? false : true;
                    // The pending action is cleared before render, so the redrawn screen does not
                    // show it as still in progress.
                    welraLioMainActivity5.clearPendingAction();
                    welraLioMainActivity5.render();
                }
                return Unit.INSTANCE;
            case 13:
                WelraLioMainActivity welraLioMainActivity6 = (WelraLioMainActivity) this.first;
                Throwable th5 = (Throwable) this.second;
                JSONObject jSONObject3 = (JSONObject) this.third;
                welraLioMainActivity6.isConnected = false;
                // Only the first outcome while startup is pending counts. Success sets busy3
                // below, so later callbacks are ignored.
                if (welraLioMainActivity6.startupPending && !welraLioMainActivity6.busy3) {
                    long j2 = 0;
                    // A non-null throwable means stored state could not be read, and the attempt
                    // is retried with the stored data kept intact.
                    if (th5 != null) {
                        int i = welraLioMainActivity6.connectAttempts + 1;
                        welraLioMainActivity6.connectAttempts = i;
                        if (!welraLioMainActivity6.isZeroConfig) {
                            long[] jArr = PersistentConnectionReader.retryDelaysMs;
                            int i2 = i < 1 ? 1 : i;
                            int i3 = i2 - 1;
                            // The delay index is min(max(attempts, 1) - 1, 5). Attempt 1 uses
                            // entry 0, attempt 3 uses entry 2, and attempt 9 or later stays at
                            // entry 5. The table therefore needs at least six entries.
                            j2 = jArr[i3 <= 5 ? i3 : 5];
                        }
                        // While isZeroConfig is set, the first retry uses delay 0. Clearing the
                        // flag here sends later retries through the table.
                        welraLioMainActivity6.isZeroConfig = false;
                        Log.w("skylane-startup", "Protected state is temporarily unavailable; retrying without clearing it");
                        OrbitLoadingView orbitLoadingView = welraLioMainActivity6.authState;
                        if (orbitLoadingView != null) {
                            LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                            orbitLoadingView.setStatus(LocalizedStrings.getString("Не удалось открыть сохранённые данные. Пробуем снова"));
                        }
                        // From the eighth failure on, the recovery UI is shown, but retries still
                        // continue to be scheduled.
                        if (welraLioMainActivity6.connectAttempts >= 8) {
                            welraLioMainActivity6.showStartupRecovery();
                        }
                        ActivityActionRunnable retryRunnable = new ActivityActionRunnable(welraLioMainActivity6, 1);
                        welraLioMainActivity6.mainHandler.postDelayed(retryRunnable, j2);
                        // The posted runnable is kept in startupRetry, so the same object that was
                        // posted can be referred to later.
                        welraLioMainActivity6.startupRetry = retryRunnable;
                    } else {
                        Dialog dialog = welraLioMainActivity6.alertDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        welraLioMainActivity6.alertDialog = null;
                        welraLioMainActivity6.isZeroConfig = false;
                        // The stored session is restored before the sign-in attempt is checked,
                        // because the link intent compares against the cached session's tenant.
                        welraLioMainActivity6.restoreStoredSession();
                        // Resume a pending Telegram sign-in only if its persisted attempt is complete and unexpired.
                        restoreTelegramAttempt:
                        if (!welraLioMainActivity6.confirmationRequired && jSONObject3 != null) {
                            // The persisted attempt must be for the prod environment and match the
                            // configured client id and redirect URI exactly. Otherwise it is
                            // discarded below.
                            boolean z3 = Intrinsics.areEqual(jSONObject3.optString("environment"), "prod") && Intrinsics.areEqual(jSONObject3.optString("client_id"), app.welralio.android.TelegramConfig.CLIENT_ID) && Intrinsics.areEqual(jSONObject3.optString("redirect_uri"), app.welralio.android.TelegramConfig.REDIRECT_URI);
                            String optString = jSONObject3.optString("attempt_token");
                            // An attempt token shorter than 32 characters counts as absent.
                            if (optString.length() < 32) {
                                optString = null;
                            }
                            String optString2 = jSONObject3.optString("nonce");
                            if (!EntitlementSupport.isNonBlank(optString2)) {
                                optString2 = null;
                            }
                            String optString3 = jSONObject3.optString("code_verifier");
                            if (!EntitlementSupport.isNonBlank(optString3)) {
                                optString3 = null;
                            }
                            String optString4 = jSONObject3.optString("intent");
                            // Only the intents "login" and "link" are accepted, and any other
                            // value counts as absent.
                            if (!ArraysKt.toSet(new String[]{"login", "link"}).contains(optString4)) {
                                optString4 = null;
                            }
                            String optString5 = jSONObject3.optString("tenant_id");
                            if (!EntitlementSupport.isNonBlank(optString5)) {
                                optString5 = null;
                            }
                            long optLong = jSONObject3.optLong("expires_at_epoch_ms", 0L);
                            // A missing required field, a mismatched configuration or an expiry at
                            // or before now each reset the login with true. tenant_id is not
                            // required here and is checked only for link below.
                            if (!z3 || optString == null || optString2 == null || optString3 == null || optString4 == null || optLong <= System.currentTimeMillis()) {
                                welraLioMainActivity6.resetTelegramLogin(true);
                            } else {
                                // A link attempt also needs a signed-in user whose cached tenant
                                // id equals the stored tenant_id. break leaves the labeled block,
                                // so startup still continues below.
                                if ("link".equals(optString4)) {
                                    if (!welraLioMainActivity6.isSignedIn()) {
                                        welraLioMainActivity6.resetTelegramLogin(true);
                                        break restoreTelegramAttempt;
                                    }
                                    AuthSession authSession2 = welraLioMainActivity6.state.snapshotCache;
                                    if (!Intrinsics.areEqual(optString5, authSession2 != null ? authSession2.tenant.tenantId : null)) {
                                        welraLioMainActivity6.resetTelegramLogin(true);
                                        break restoreTelegramAttempt;
                                    }
                                }
                                Object accessState;
                                try {
                                    List scopes = CollectionsKt.listOf("profile");
                                    Z2.m_2.a = app.welralio.android.TelegramConfig.CLIENT_ID;
                                    Z2.m_2.b = app.welralio.android.TelegramConfig.REDIRECT_URI;
                                    Z2.m_2.c = scopes;
                                    // A blank nonce is stored as null. The verifier must pass the
                                    // check below or an exception is thrown, which the catch turns
                                    // into a failure that resets the login.
                                    Z2.m_2.d = StringsKt.isBlank(optString2) ? null : optString2;
                                    if (!Z2.m_2.g.d(optString3)) {
                                        throw new IllegalArgumentException("Invalid PKCE code verifier");
                                    }
                                    Z2.m_2.e = optString3;
                                    accessState = Unit.INSTANCE;
                                } catch (Throwable th6) {
                                    accessState = MessagingHelpers.toFailure(th6);
                                }
                                Throwable restoreError = lang.Result.exceptionOrNull(accessState);
                                if (restoreError != null) {
                                    welraLioMainActivity6.resetTelegramLogin(true);
                                } else {
                                    welraLioMainActivity6.state.telegramAttemptId = optString;
                                    welraLioMainActivity6.deviceLinked = "link".equals(optString4);
                                    welraLioMainActivity6.alwaysShowSignUp = jSONObject3.optBoolean("from_signup", false);
                                    welraLioMainActivity6.isLoading = jSONObject3.optBoolean("bootstrap_active", false);
                                    SessionState sessionState2 = welraLioMainActivity6.state;
                                    sessionState2.isFirstLaunch = true;
                                    // bootstrap_active picks the gateway waiting stage over the
                                    // direct one.
                                    sessionState2.proxySettings = welraLioMainActivity6.isLoading ? ConnectStage.WAITING_TELEGRAM_GATEWAY : ConnectStage.WAITING_TELEGRAM_DIRECT;
                                    long j3 = welraLioMainActivity6.attemptCounter.get();
                                    // The timeout is the time left until expiry, clamped to at
                                    // least 1 ms. For example, an expiry 5000 ms away schedules
                                    // 5000. Time can pass after the expiry check, which is why the
                                    // clamp is needed.
                                    long currentTimeMillis = optLong - System.currentTimeMillis();
                                    if (currentTimeMillis < 1) {
                                        currentTimeMillis = 1;
                                    }
                                    welraLioMainActivity6.scheduleDelayedRetry(j3, currentTimeMillis);
                                    // The sign-in method is set only for a login intent. A link
                                    // attempt leaves it as it was.
                                    if (!welraLioMainActivity6.deviceLinked) {
                                        welraLioMainActivity6.state.getClass();
                                        welraLioMainActivity6.state.vpnConfig = SignInMethod.TELEGRAM;
                                    }
                                }
                            }
                        }
                        // The attempt counter is reset and busy3 is set before continuing, so this
                        // success path runs only once.
                        welraLioMainActivity6.connectAttempts = 0;
                        welraLioMainActivity6.busy3 = true;
                        Uri uri = welraLioMainActivity6.pendingUri;
                        if (uri != null) {
                            // The pending link is cleared before it is handled, so it is not
                            // handled a second time. It is handled only after restoration, once
                            // the stored session is available.
                            welraLioMainActivity6.pendingUri = null;
                            welraLioMainActivity6.handleDeepLink(uri);
                        }
                        welraLioMainActivity6.onStartupMilestone(RuntimeStatusEvent.PERSISTED_STATE_RESTORED);
                        welraLioMainActivity6.continueStartup();
                    }
                }
                return Unit.INSTANCE;
            case 14:
                WelraLioMainActivity welraLioMainActivity7 = (WelraLioMainActivity) this.first;
                SessionState sessionState3 = welraLioMainActivity7.state;
                sessionState3.isFirstLaunch = false;
                welraLioMainActivity7.firstRunPending = false;
                sessionState3.lastAppVersion = null;
                EntitlementSnapshot entitlementSnapshot = (EntitlementSnapshot) this.second;
                // applySubscriptionStatus runs only if the entitlement applied, because the &&
                // short-circuits. Subscription info is applied only when both steps succeed.
                boolean applyEntitlement = welraLioMainActivity7.applyEntitlement(entitlementSnapshot);
                JSONObject jSONObject4 = (JSONObject) this.third;
                boolean z5 = applyEntitlement && welraLioMainActivity7.applySubscriptionStatus(jSONObject4, false);
                if (z5) {
                    welraLioMainActivity7.applySubscriptionInfo(entitlementSnapshot.planName, jSONObject4.optJSONObject("subscription"));
                }
                // The state is saved whether or not the update applied.
                welraLioMainActivity7.savePendingState();
                SessionState sessionState4 = welraLioMainActivity7.state;
                // If either step failed, or auto-update is off, the plan screen shows a message
                // that the status is still updating. Otherwise onboarding completes, the main
                // screen is shown and the expiry check is rescheduled.
                if (!z5 || !sessionState4.isAutoUpdate) {
                    LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                    sessionState4.networkName = LocalizedStrings.getString("Тариф по акции подключён. Статус ещё обновляется, проверьте через несколько секунд.");
                    sessionState4.screen = Screen.PLAN;
                } else {
                    sessionState4.isRefreshing = false;
                    welraLioMainActivity7.completeOnboarding();
                    sessionState4.subscriptionPlanName = null;
                    sessionState4.screen = Screen.MAIN;
                    welraLioMainActivity7.rescheduleExpiryCheck();
                }
                welraLioMainActivity7.render();
                // render and maybeStartCheck run in both outcomes, after the screen choice.
                WelraLioMainActivity.maybeStartCheck(welraLioMainActivity7, 3);
                return Unit.INSTANCE;
            case 15:
                AtomicLong atomicLong6 = WelraLioMainActivity.nextRequestId;
                WelraLioMainActivity welraLioMainActivity8 = (WelraLioMainActivity) this.second;
                // The message is shown only when the token is still the current account and
                // startup is not pending. The optional callback runs before render.
                if (Intrinsics.areEqual((AccountOperationToken) this.first, welraLioMainActivity8.currentAccount()) && !welraLioMainActivity8.startupPending) {
                    LocalizedStrings localizedStrings4 = LocalizedStrings.instance;
                    welraLioMainActivity8.state.setDeviceLocale(LocalizedStrings.getString("\u0412\u044b \u043f\u043e-\u043f\u0440\u0435\u0436\u043d\u0435\u043c\u0443 \u0432 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0435. \u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430."));
                    Function0 callback = (Function0) this.third;
                    if (callback != null) {
                        callback.invoke();
                    }
                    welraLioMainActivity8.render();
                }
                return Unit.INSTANCE;
            case 16:
                AccountOperationToken accountOperationToken4 = (AccountOperationToken) this.first;
                WelraLioMainActivity welraLioMainActivity9 = (WelraLioMainActivity) this.second;
                Iterable<Function0> iterable = (List) this.third;
                AtomicLong atomicLong7 = WelraLioMainActivity.nextRequestId;
                // Both the generation and the tenant must match. With no cached session the tenant
                // ID is compared against null, which is false, so nothing runs.
                if (accountOperationToken4.generation == welraLioMainActivity9.circleRipple.get()) {
                    AuthSession cachedSession = welraLioMainActivity9.state.snapshotCache;
                    if (accountOperationToken4.tenantID.equals(cachedSession != null ? cachedSession.tenant.tenantId : obj)) {
                        SessionState sessionState5 = welraLioMainActivity9.state;
                        LocalizedStrings localizedStrings5 = LocalizedStrings.instance;
                        sessionState5.setDeviceLocale(LocalizedStrings.getString("\u0412\u044b \u043f\u043e-\u043f\u0440\u0435\u0436\u043d\u0435\u043c\u0443 \u0432 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0435. \u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430."));
                        welraLioMainActivity9.render();
                        // The callbacks run after render, in list order. An exception from one
                        // stops the rest.
                        for (Function0 function : iterable) {
                            function.invoke();
                        }
                    }
                }
                return Unit.INSTANCE;
            case 17:
                AtomicLong atomicLong8 = WelraLioMainActivity.nextRequestId;
                CustomProfileApi customProfileApi = ((WelraLioMainActivity) this.first).getDependencies().customProfileApi;
                JSONObject jSONObject5 = (JSONObject) this.second;
                // A null body throws here, and nothing in this branch catches it. The submit
                // result is returned to the caller.
                Intrinsics.checkNotNull(jSONObject5);
                return customProfileApi.submit(jSONObject5, (CorrelationContext) this.third);
            case 18:
                AtomicLong atomicLong9 = WelraLioMainActivity.nextRequestId;
                WelraLioMainActivity welraLioMainActivity10 = (WelraLioMainActivity) this.first;
                // The seen key is "paid_ended_seen_" plus the first 16 hex characters of the
                // SHA-256 of the subscription id. The same id always gives the same key, and the
                // raw id does not appear in it.
                welraLioMainActivity10.getBinding().markSeen((String) this.second, "paid_ended_seen_".concat(StringsKt.take(HexDigest.sha256Hex(((PreviousPaidSubscription) this.third).subscriptionId), 16)));
                welraLioMainActivity10.refreshPaidStatus();
                return Unit.INSTANCE;
            case 19:
                AtomicLong atomicLong10 = WelraLioMainActivity.nextRequestId;
                DownloadState2 downloadState2 = (DownloadState2) this.first;
                // A null download state counts as not downloaded, so the update download starts.
                // Only a SUCCESSFUL phase applies the update.
                if ((downloadState2 != null ? downloadState2.phase : null) == DownloadState.SUCCESSFUL) {
                    ((WelraLioMainActivity) this.second).applyUpdateAction((PushBroadcastMessage) this.third);
                } else {
                    ((WelraLioMainActivity) this.second).startUpdateDownload((PushBroadcastMessage) this.third);
                }
                return Unit.INSTANCE;
            case 20:
                WelraLioMainActivity welraLioMainActivity11 = (WelraLioMainActivity) this.first;
                welraLioMainActivity11.state.isFirstLaunch = false;
                // The old text is cleared before branching, so both outcomes start from an empty
                // value.
                welraLioMainActivity11.state.deviceLocaleName = "";
                // The Boolean has three states. TRUE starts sign-up with the email from the third
                // operand, FALSE selects one error text, and null selects the other.
                if (Intrinsics.areEqual((Boolean) this.second, Boolean.TRUE)) {
                    welraLioMainActivity11.startSignUp((String) this.third);
                } else {
                    String errorMessage;
                    if (Intrinsics.areEqual((Boolean) this.second, Boolean.FALSE)) {
                        LocalizedStrings localizedStrings6 = LocalizedStrings.instance;
                        errorMessage = LocalizedStrings.getString("\u041f\u0430\u0440\u043e\u043b\u044c \u043d\u0435 \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442 \u043a \u044d\u0442\u043e\u043c\u0443 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0443.");
                    } else {
                        LocalizedStrings localizedStrings7 = LocalizedStrings.instance;
                        errorMessage = LocalizedStrings.getString("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u043f\u043e\u0447\u0442\u0430 \u0438\u043b\u0438 \u043f\u0430\u0440\u043e\u043b\u044c.");
                    }
                    SessionState sessionState6 = welraLioMainActivity11.state;
                    // The error text goes into subscriptionPlanName, which this branch uses as the
                    // place for the message, and is followed by a render.
                    sessionState6.subscriptionPlanName = errorMessage;
                    welraLioMainActivity11.render();
                }
                return Unit.INSTANCE;
            case 21:
                AtomicLong atomicLong11 = WelraLioMainActivity.nextRequestId;
                EditText editText = (EditText) this.first;
                String deviceName = StringsKt.trim(editText.getText().toString()).toString();
                // The trimmed name must be 1 to 200 characters. For example, "  Phone  " becomes
                // "Phone" with length 5 and is accepted, while a name of only spaces is rejected
                // with a field error.
                if (deviceName.length() == 0 || deviceName.length() > 200) {
                    LocalizedStrings localizedStrings8 = LocalizedStrings.instance;
                    editText.setError(LocalizedStrings.getString("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043e\u0442 1 \u0434\u043e 200 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432."));
                    editText.requestFocus();
                } else {
                    // No request is made here. The caller gets back a kind 23 task carrying the
                    // trimmed name and must run it, while a null return means validation failed.
                    obj = new ActionTask2((WelraLioMainActivity) this.second, (RegisteredDeviceRecord) this.third, deviceName, 23);
                }
                return obj;
            case 22:
                WelraLioMainActivity welraLioMainActivity12 = (WelraLioMainActivity) this.first;
                JSONArray jSONArray = (JSONArray) this.second;
                JSONArray jSONArray2 = (JSONArray) this.third;
                AtomicLong atomicLong12 = WelraLioMainActivity.nextRequestId;
                welraLioMainActivity12.getClass();
                LinearLayout linearLayout = new LinearLayout(welraLioMainActivity12);
                // Orientation 1 is LinearLayout.VERTICAL, so the header, the category list and the
                // optional excluded section stack downward.
                linearLayout.setOrientation(1);
                linearLayout.setPadding(welraLioMainActivity12.dpToPx(24), 0, welraLioMainActivity12.dpToPx(24), welraLioMainActivity12.dpToPx(20));
                LocalizedStrings localizedStrings9 = LocalizedStrings.instance;
                // Any language other than "en" gets the Russian text.
                linearLayout.addView(welraLioMainActivity12.createSectionHeader(LocalizedStrings.language.equals("en") ? "For the service to work" : "Для работы сервиса"));
                linearLayout.addView(welraLioMainActivity12.createCategoryList(new SettingsContinuation(26, jSONArray, welraLioMainActivity12)));
                // The excluded section is added only when the second array has at least one entry.
                if (jSONArray2.length() > 0) {
                    TextView excludedTitle = welraLioMainActivity12.createTextView(LocalizedStrings.language.equals("en") ? "Excluded from diagnostics" : "Не включаем в диагностику", 16.0f, Palette.backgroundText());
                    excludedTitle.setTypeface(welraLioMainActivity12.getBoldTypeface());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.topMargin = welraLioMainActivity12.dpToPx(20);
                    linearLayout.addView(excludedTitle, layoutParams);
                    IntRange intRange = RangesKt.until(0, jSONArray2.length());
                    ArrayList arrayList = new ArrayList();
                    Iterator it2 = intRange.iterator();
                    while (it2.hasNext()) {
                        String optString6 = jSONArray2.optString(((IntProgressionIterator) it2).nextInt());
                        // Each entry is trimmed, and empty strings or the literal "null", in any
                        // case, are dropped.
                        if (optString6 != null && (optString6 = StringsKt.trim(optString6).toString()) != null && (optString6.length() <= 0 || optString6.equalsIgnoreCase("null"))) {
                            optString6 = null;
                        }
                        if (optString6 != null) {
                            arrayList.add(optString6);
                        }
                    }
                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                    Iterator it3 = arrayList.iterator();
                    while (it3.hasNext()) {
                        arrayList2.add(StringsKt.trim((String) it3.next()).toString());
                    }
                    ArrayList arrayList3 = new ArrayList();
                    Iterator it4 = arrayList2.iterator();
                    while (it4.hasNext()) {
                        Object next = it4.next();
                        // This repeats the trim and filter on the already cleaned list, so the
                        // result is the same values.
                        if (((String) next).length() > 0 && !((String) next).equalsIgnoreCase("null")) {
                            arrayList3.add(next);
                        }
                    }
                    ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList3, 10));
                    Iterator it5 = arrayList3.iterator();
                    while (it5.hasNext()) {
                        arrayList4.add(DataLabels.translate((String) it5.next()));
                    }
                    // After translation, toMutableSet removes duplicate labels and keeps the first
                    // order seen. The join uses ", " with no limit (-1). For example, ["ip", " ip
                    // ", "null", ""] yields one label.
                    String joinedLabels = CollectionsKt.joinToString(CollectionsKt.toList(CollectionsKt.toMutableSet(arrayList4)), ", ", "", "", -1, "...", null);
                    TextView excludedList = welraLioMainActivity12.createTextView(joinedLabels, 16.0f, Palette.subtleText());
                    excludedList.setLineSpacing(0.0f, 1.45f);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.topMargin = welraLioMainActivity12.dpToPx(12);
                    linearLayout.addView(excludedList, layoutParams2);
                }
                TitledAlertDialogBuilder dialogBuilder = welraLioMainActivity12.createDialogBuilder();
                LocalizedStrings localizedStrings12 = LocalizedStrings.instance;
                dialogBuilder.setTitle(LocalizedStrings.language.equals("en") ? "Data categories" : "Категории данных");
                ScrollView scrollView = new ScrollView(welraLioMainActivity12);
                scrollView.addView(linearLayout);
                // Wrapping the column in a ScrollView keeps long category lists reachable inside
                // the dialog.
                AlertDialog.Builder view = dialogBuilder.setView(scrollView);
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                AlertDialog create = view.setPositiveButton(VpnMessages2.okLabel(), null).create();
                Intrinsics.checkNotNullExpressionValue(create, "create(...)");
                // The OK button has a null listener, so it only closes the dialog.
                welraLioMainActivity12.showDialog(create);
                return Unit.INSTANCE;
            case 23:
                AtomicLong atomicLong13 = WelraLioMainActivity.nextRequestId;
                VpnSessionApi deviceApi = ((WelraLioMainActivity) this.first).getDependencies().deviceApi;
                RegisteredDeviceRecord deviceRecord = (RegisteredDeviceRecord) this.second;
                CorrelationContext renameContext = new CorrelationContext(7, null, null);
                deviceApi.getClass();
                String deviceId = deviceRecord.id;
                // A null device id throws here before any request is built.
                Intrinsics.checkNotNullParameter(deviceId, "deviceID");
                String newName = (String) this.third;
                // The id is path-encoded, so characters such as "/" stay inside one path segment.
                String devicePath = "/v1/devices/".concat(AndroidUpdateUtils.encodePathSegment(deviceId));
                JSONObject body = LayoutHelper.jsonOf("device_name", newName);
                // This sends a PATCH with {"device_name": name} and returns the request result to
                // the caller, with no catch in this branch.
                return ApiClient.requestWithDefaults(deviceApi.client, "PATCH", deviceApi.baseUrl, devicePath, body, renameContext, null, null, 448);
            default:
                AtomicLong atomicLong14 = WelraLioMainActivity.nextRequestId;
                ((AlertDialog) this.first).dismiss();
                ((Function1) this.second).invoke((JSONObject) this.third);
                return Unit.INSTANCE;
        }
    }
}
