/*
 * Runs one of several account and privacy operations chosen by kind, as a Function0 whose invoke
 * returns Unit. Each branch that makes a request ends by handing a result task or an error task to
 * runIfCurrent, along with the token's generation and tenantID. Kind 0 makes no request. It is the
 * failure step that the default branch posts: it marks access as offline or unavailable and
 * redraws the screen. Kind 4 also resets the activity's busy flag on every exit, including when it
 * throws.
 */
package app.welralio.ui;

import app.access.AccessState;
import app.access.AccessStatusKt;
import app.access.RecoveryTask;
import app.android.control.CorrelationContext;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import app.android.control.SubscriptionStatusParser;
import app.api.ApiClient;
import app.api.AuthApi;
import app.api.BillingApi;
import app.devicelink.ActionTask2;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * The kind picks the branch in invoke; every branch uses the same activity and token.
 */
public final class ActivityActionTask2 implements Function0 {
    public final int kind;
    public final WelraLioMainActivity activity;
    /**
     * Supplies generation and tenantID for each follow-up; kind 4 also passes it to
     * applyPromotionState and cancelCheckFor and compares it with currentAccount().
     */
    public final AccountOperationToken request;

    public ActivityActionTask2(WelraLioMainActivity welraLioMainActivity, AccountOperationToken accountOperationToken, int kind) {
        this.kind = kind;
        this.activity = welraLioMainActivity;
        this.request = accountOperationToken;
    }

    @Override
    public final Object invoke() {
        int iteratorParam;
        Object obj;
        switch (this.kind) {
            // The failure step posted by the default branch when its status fetch throws. It ends
            // the running access check and records why access could not be confirmed.
            case 0: {
                AccountOperationToken request = this.request;
                WelraLioMainActivity mainActivity = this.activity;
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                mainActivity.connected.accessCheckRunning = false;
                // A pending doInBackground request is used once: the flag is cleared before the
                // follow-up is posted, so a later failure does not post it again.
                if (mainActivity.doInBackground) {
                    mainActivity.doInBackground = false;
                    MainActivityAction4 fNever = new MainActivityAction4(mainActivity, 17);
                    mainActivity.runIfCurrent(request.generation, request.tenantID, fNever);
                }
                // Read and cleared together, so the plan-check message below belongs to this
                // failure only and a later failure does not repeat it.
                boolean planCheckRequested = mainActivity.planCheckRequested;
                mainActivity.planCheckRequested = false;
                // With a cached session the state becomes OFFLINE_WITH_CACHED_STATUS; without one
                // it becomes TEMPORARILY_UNAVAILABLE. Each case stores its own message in
                // serverRegion.
                if (mainActivity.connected.sessionCache != null) {
                    // previousAccessStatus changes only when leaving a non-offline state. After
                    // two failures in a row it still holds the status from before the first
                    // failure, not OFFLINE_WITH_CACHED_STATUS.
                    if (mainActivity.connected.accessStatus != AccessState.OFFLINE_WITH_CACHED_STATUS) {
                        mainActivity.connected.previousAccessStatus = mainActivity.connected.accessStatus;
                    }
                    mainActivity.connected.accessStatus = AccessState.OFFLINE_WITH_CACHED_STATUS;
                    mainActivity.connected.serverRegion = LocalizedStrings.getString("Нет связи с ExampleVPN. Последние подтверждённые данные сохранены.");
                } else {
                    mainActivity.connected.accessStatus = AccessState.TEMPORARILY_UNAVAILABLE;
                    mainActivity.connected.serverRegion = LocalizedStrings.getString("Не удалось проверить доступ. Эта ошибка не отключит текущий VPN.");
                }
                // Only when a plan check was requested is daysLeft set false and the two-language
                // plan-check message passed to setDeviceLocale.
                if (planCheckRequested) {
                    mainActivity.connected.daysLeft = false;
                    mainActivity.connected.setDeviceLocale(VpnMessages2.localize("Couldn't check your plan. The VPN isn't connected. Check your internet and try again.", "Не удалось проверить тариф. VPN не подключён. Проверьте интернет и попробуйте снова."));
                }
                // The screen is redrawn only while screenActive is true; otherwise only the fields
                // change.
                if (mainActivity.screenActive) {
                    mainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                WelraLioMainActivity mainActivity = this.activity;
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                // Any Throwable from the status fetch is wrapped as a failure value instead of
                // leaving invoke.
                try {
                    obj = BillingApi.fetchAccountStatus(mainActivity.getDependencies().billingApi);
                } catch (Throwable th) {
                    obj = MessagingHelpers.toFailure(th);
                }
                // A Result.Failure is replaced by null before the cast, so it is never cast to
                // JSONObject and ActivityResultAction gets the status object or null.
                if (obj instanceof Result.Failure) {
                    obj = null;
                }
                ActivityResultAction resultAction = new ActivityResultAction(mainActivity, (JSONObject) obj, 2);
                AccountOperationToken request = this.request;
                mainActivity.runIfCurrent(request.generation, request.tenantID, resultAction);
                return Unit.INSTANCE;
            }
            case 2: {
                WelraLioMainActivity mainActivity = this.activity;
                AccountOperationToken request = this.request;
                String tenantID = request.tenantID;
                long generation = request.generation;
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                try {
                    // Fetch and parse sit in one try, so a request error and a parse error both
                    // lead to the ActivityActionTask3 error task. Only Exception is caught here.
                    PrivacySettings attemptEnabled = ResponseParsers.parseTelemetrySettings(AuthApi.fetchPrivacySettings(mainActivity.getDependencies().privacyApi));
                    mainActivity.runIfCurrent(generation, tenantID, new PrivacySettingsTask(mainActivity, attemptEnabled, 1));
                } catch (Exception unused) {
                    ActivityActionTask3 activityActionTask3 = new ActivityActionTask3(mainActivity, 0);
                    mainActivity.runIfCurrent(generation, tenantID, activityActionTask3);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                WelraLioMainActivity mainActivity = this.activity;
                AccountOperationToken request = this.request;
                String tenantID = request.tenantID;
                long generation = request.generation;
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                try {
                    AuthApi authorization = mainActivity.getDependencies().accountApi;
                    CorrelationContext correlation = new CorrelationContext(7, null, null);
                    // getJSONArray throws when items is absent or not an array, and that sends the
                    // whole call to the error task.
                    JSONArray array = ApiClient.requestWithDefaults(authorization.client, "GET", authorization.baseUrl, "/account/identities", null, correlation, null, null, 488).getJSONArray("items");
                    Ref.BooleanRef hasTelegram = new Ref.BooleanRef();
                    iteratorParam = array.length();
                    // Every row must have a non-blank string provider. One bad row throws, and the
                    // whole lookup goes to the error task instead of skipping that row. An empty
                    // list is valid and leaves hasTelegram false.
                    for (int i = 0; i < iteratorParam; i++) {
                        Object provider = array.getJSONObject(i).get("provider");
                        if (!(provider instanceof String) || !EntitlementSupport.isNonBlank((String) provider)) {
                            throw new IllegalArgumentException("Incomplete identity row");
                        }
                        // Exact, case-sensitive match. Any matching row sets the flag, and later
                        // rows cannot clear it.
                        if (Intrinsics.areEqual(provider, "telegram")) {
                            hasTelegram.element = true;
                        }
                    }
                    mainActivity.runIfCurrent(generation, tenantID, new MainActivityUpdateTask(mainActivity, hasTelegram));
                } catch (Exception unused) {
                    ActivityActionTask activityActionTask = new ActivityActionTask(mainActivity, 20);
                    mainActivity.runIfCurrent(generation, tenantID, activityActionTask);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                WelraLioMainActivity mainActivity = this.activity;
                AccountOperationToken request = this.request;
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                try {
                    try {
                        // Counts as success only when active and canAddDevice are both true; every
                        // other combination records the plan error.
                        EntitlementSnapshot applyPromotionState = mainActivity.applyPromotionState(request, new CorrelationContext(7, null, null));
                        if (!applyPromotionState.active || !applyPromotionState.canAddDevice) {
                            // The error field is written from this thread under syncLock, and only
                            // while the token still equals currentAccount(). A token for an
                            // account that is no longer current leaves it untouched.
                            synchronized (EntitlementSupport.syncLock) {
                                if (request.equals(mainActivity.currentAccount())) {
                                    mainActivity.connected.deviceAddError = LocalizedStrings.getString("Тариф не позволяет добавить устройство. Проверьте подписку и попробуйте снова.");
                                }
                            }
                        } else {
                            mainActivity.cancelCheckFor(request);
                        }
                    } catch (Exception unused) {
                        // An Exception from applyPromotionState stores defaultError, using the
                        // same lock and account check.
                        synchronized (EntitlementSupport.syncLock) {
                            if (request.equals(mainActivity.currentAccount())) {
                                mainActivity.connected.deviceAddError = mainActivity.defaultError;
                            }
                        }
                    }
                } catch (Throwable th) {
                    mainActivity.busy.set(false);
                    ActivityActionTask finishTask = new ActivityActionTask(mainActivity, 16);
                    mainActivity.runIfCurrent(request.generation, request.tenantID, finishTask);
                    throw th;
                }
                // The busy flag is cleared and the screen updated on every path
                mainActivity.busy.set(false);
                ActivityActionTask finishTask = new ActivityActionTask(mainActivity, 16);
                mainActivity.runIfCurrent(request.generation, request.tenantID, finishTask);
                return Unit.INSTANCE;
            }
            case 5: {
                WelraLioMainActivity mainActivity = this.activity;
                AccountOperationToken request = this.request;
                String tenantID = request.tenantID;
                long generation = request.generation;
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                try {
                    AuthApi authorization = mainActivity.getDependencies().privacyApi;
                    CorrelationContext correlation = new CorrelationContext(7, null, null);
                    JSONObject response = ApiClient.requestWithDefaults(authorization.client, "GET", authorization.baseUrl, "/v1/privacy/me/data-classes", null, correlation, null, null, 456);
                    // optJSONArray gives null for a missing or non-array field. Both such cases
                    // become empty arrays, so ActionTask2 always gets two non-null arrays.
                    JSONArray array2 = response.optJSONArray("data_classes");
                    if (array2 == null) {
                        array2 = new JSONArray();
                    }
                    JSONArray array3 = response.optJSONArray("never_store");
                    if (array3 == null) {
                        array3 = new JSONArray();
                    }
                    mainActivity.runIfCurrent(generation, tenantID, new ActionTask2(mainActivity, array2, array3, 22));
                } catch (Exception unused) {
                    ActivityActionTask3 activityActionTask3 = new ActivityActionTask3(mainActivity, 4);
                    mainActivity.runIfCurrent(generation, tenantID, activityActionTask3);
                }
                return Unit.INSTANCE;
            }
            case 6: {
                WelraLioMainActivity mainActivity = this.activity;
                AccountOperationToken request = this.request;
                String tenantID = request.tenantID;
                long generation = request.generation;
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                try {
                    Regex usernamePattern = PaymentUtils.usernamePattern;
                    // optString does not throw when setup_url is absent; whatever it returns is
                    // judged by sanitizeHttpsUrl like any other value.
                    String optString = BillingApi.fetchPaymentSetup(mainActivity.getDependencies().billingApi).optString("setup_url");
                    String httpsUrl = PaymentUtils.sanitizeHttpsUrl(optString);
                    // A null from sanitizeHttpsUrl becomes an exception, so a rejected URL takes
                    // the same error path as a failed request: ActivityActionTask3 with 7.
                    if (httpsUrl == null) {
                        throw new IllegalStateException("Untrusted setup URL");
                    }
                    mainActivity.runIfCurrent(generation, tenantID, new AccountAction(11, mainActivity, httpsUrl));
                } catch (Exception unused) {
                    ActivityActionTask3 activityActionTask3 = new ActivityActionTask3(mainActivity, 7);
                    mainActivity.runIfCurrent(generation, tenantID, activityActionTask3);
                }
                return Unit.INSTANCE;
            }
            // Taken for any kind other than 0 to 6. Refreshes the account status and entitlement.
            default: {
                WelraLioMainActivity mainActivity = this.activity;
                AccountOperationToken refreshAccountData = this.request;
                String tenantID = refreshAccountData.tenantID;
                long generation = refreshAccountData.generation;
                AtomicLong startPolling = WelraLioMainActivity.getRequestStatuses;
                try {
                    JSONObject statusObject = BillingApi.fetchAccountStatus(mainActivity.getDependencies().billingApi);
                    // The entitlement embedded in the status response is used when present; a
                    // second request is made only when it is missing.
                    JSONObject entitlement = statusObject.optJSONObject("entitlement");
                    if (entitlement == null) {
                        entitlement = BillingApi.fetchEntitlement(mainActivity.getDependencies().billingApi);
                    }
                    // The same entitlement object is parsed twice, by parseEntitlement and by
                    // SubscriptionStatusParser. Both results go to RecoveryTask with the token and
                    // the full status object.
                    mainActivity.runIfCurrent(generation, tenantID, new RecoveryTask(mainActivity, refreshAccountData, EntitlementSupport.parseEntitlement(entitlement), statusObject, SubscriptionStatusParser.parse(entitlement)));
                } catch (Exception unused) {
                    // On failure a refresh is scheduled first. Then kind 0 of this class is posted
                    // with the same token to record the offline or unavailable state.
                    AccessStatusKt.scheduleImmediateRefresh(mainActivity);
                    ActivityActionTask2 fatalError = new ActivityActionTask2(mainActivity, refreshAccountData, 0);
                    mainActivity.runIfCurrent(generation, tenantID, fatalError);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
