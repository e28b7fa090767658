/*
 * Builds a zero-argument callback whose `invoke` runs one of several account and plan-check steps,
 * chosen by `kind`. Kinds 0 to 2 handle failed plan, payment and promo-code actions. Each of these
 * compares the captured `login` and `sequence` with the activity's current `offerCode` and
 * `eventCounter`, then either shows an error message or calls `requestAccessRefresh`. Kinds 3 and
 * 4 call `AuthApi.checkEmailAvailability` and post a follow-up through `postOnMain`. On an
 * exception they post another `AccountCheckTask` of kind 6 or 5, whose branches write the
 * check-failed state.
 */
package app.welralio.ui;

import app.api.AuthApi;
import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

public final class AccountCheckTask implements Function0 {
    /**
     * Selects the branch in `invoke`: 0 to 5 have their own cases, and any other value, such as
     * the 6 posted by case 3, falls to the default branch.
     */
    public final int kind;
    public final WelraLioMainActivity activity;
    public final String login;
    /**
     * Request marker used to drop stale results: matched against `eventCounter` in cases 0 to 2
     * and `lastEventMs` in case 5, and handed to the request checks in the rest.
     */
    public final long sequence;

    public AccountCheckTask(WelraLioMainActivity welraLioMainActivity, String str, long j, int i) {
        this.kind = i;
        this.activity = welraLioMainActivity;
        this.login = str;
        this.sequence = j;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        long j = this.sequence;
        String str = this.login;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                SessionState sessionState = welraLioMainActivity.state;
                // Cleared before the guard, so onboarding is hidden whether or not this result is
                // still current.
                sessionState.showOnboarding = false;
                // Both the code and the counter must match; if either differs, the failure is
                // treated as outdated and `requestAccessRefresh` runs instead of showing an error.
                if (Intrinsics.areEqual(str, sessionState.offerCode) && j == welraLioMainActivity.eventCounter.get()) {
                    EmptyList planNames = EmptyList.INSTANCE;
                    SessionState sessionState2 = welraLioMainActivity.state;
                    // The server list and tunnel mode are emptied so the screen shows no plans
                    // alongside the error message.
                    sessionState2.servers = planNames;
                    sessionState2.tunnelMode = "";
                    sessionState2.networkName = LocalizedStrings.instance.getString("Не удалось загрузить тарифы Nimbus. Проверьте подключение и попробуйте снова.");
                    welraLioMainActivity.refreshScreen();
                    // The extra action is posted only when an IP address is already known.
                    if (sessionState2.ipAddress != null) {
                        welraLioMainActivity.mainHandler.post(new ActivityActionRunnable2(welraLioMainActivity, 18));
                    }
                } else {
                    welraLioMainActivity.requestAccessRefresh();
                }
                return unit;
            case 1:
                SessionState sessionState3 = welraLioMainActivity.state;
                sessionState3.isSynced = false;
                if (Intrinsics.areEqual(sessionState3.offerCode, str) && j == welraLioMainActivity.eventCounter.get()) {
                    // Pending state is saved before the message replaces `networkName`.
                    welraLioMainActivity.savePendingState();
                    String externalPaymentUnavailable = VpnMessages2.externalPaymentUnavailable();
                    welraLioMainActivity.state.networkName = externalPaymentUnavailable;
                    welraLioMainActivity.refreshScreen();
                } else {
                    welraLioMainActivity.requestAccessRefresh();
                }
                return unit;
            case 2:
                SessionState sessionState4 = welraLioMainActivity.state;
                sessionState4.isSynced = false;
                if (Intrinsics.areEqual(sessionState4.offerCode, str) && j == welraLioMainActivity.eventCounter.get()) {
                    welraLioMainActivity.state.networkName = LocalizedStrings.instance.getString("Не удалось подключить тариф по промокоду. Проверьте интернет и попробуйте снова.");
                    welraLioMainActivity.refreshScreen();
                } else {
                    welraLioMainActivity.requestAccessRefresh();
                }
                return unit;
            case 3:
                AtomicLong atomicLong4 = WelraLioMainActivity.nextRequestId;
                try {
                    // An available address means a new account (`REGISTRATION`); otherwise the
                    // user signs in (`PASSWORD`). The mode travels with `login` and `sequence` to
                    // `DeferredAction`.
                    AccountMode accountMode = AuthApi.checkEmailAvailability(welraLioMainActivity.getDependencies().authApi, str).getBoolean("available") ? AccountMode.REGISTRATION : AccountMode.PASSWORD;
                    welraLioMainActivity.postOnMain(new DeferredAction(welraLioMainActivity, str, j, accountMode));
                } catch (Exception unused) {
                    // Any failure of the call or of reading "available" posts kind 6, handled by
                    // the default branch.
                    welraLioMainActivity.postOnMain(new AccountCheckTask(welraLioMainActivity, str, j, 6));
                }
                return unit;
            case 4:
                AtomicLong atomicLong5 = WelraLioMainActivity.nextRequestId;
                try {
                    // Unlike case 3, the raw availability flag is passed on and
                    // `AccountStepCallback` decides the next step.
                    welraLioMainActivity.postOnMain(new AccountStepCallback(j, welraLioMainActivity, str, AuthApi.checkEmailAvailability(welraLioMainActivity.getDependencies().authApi, str).getBoolean("available")));
                } catch (Exception unused2) {
                    // Failure here reports through kind 5 rather than the default branch.
                    welraLioMainActivity.postOnMain(new AccountCheckTask(welraLioMainActivity, str, j, 5));
                }
                return unit;
            case 5:
                AtomicLong atomicLong6 = WelraLioMainActivity.nextRequestId;
                // The in-flight markers are reset, with -1 for the time, only when both belong to
                // this task, so a newer pending check keeps its own markers.
                if (Intrinsics.areEqual(welraLioMainActivity.currentProfileId, str) && welraLioMainActivity.lastEventMs == j) {
                    welraLioMainActivity.currentProfileId = null;
                    welraLioMainActivity.lastEventMs = -1L;
                }
                if (welraLioMainActivity.isCurrentRequest(j, str)) {
                    // The previous flag is read before clearing it; it decides between a full
                    // screen refresh and updating only the status text.
                    boolean z = welraLioMainActivity.isChecking;
                    welraLioMainActivity.isChecking = false;
                    SessionState sessionState5 = welraLioMainActivity.state;
                    sessionState5.isFirstLaunch = false;
                    sessionState5.sessionToken = "";
                    sessionState5.connectionStatus = RegistrationState.ERROR;
                    sessionState5.setSelectedRegion(LocalizedStrings.instance.getString("Не удалось проверить адрес. Проверьте подключение и попробуйте снова."));
                    if (z) {
                        // While a check was running, the same message is also shown as the plan
                        // line, taken from whatever `setSelectedRegion` stored.
                        sessionState5.subscriptionPlanName = sessionState5.selectedRegion;
                        welraLioMainActivity.refreshScreen();
                    } else {
                        welraLioMainActivity.refreshStatusText();
                    }
                }
                return unit;
            default:
                AtomicLong atomicLong7 = WelraLioMainActivity.nextRequestId;
                // Default branch, reached by kind 6: the error is shown only if this request is
                // still the current account request.
                if (welraLioMainActivity.isCurrentAccountRequest(j, str)) {
                    SessionState sessionState6 = welraLioMainActivity.state;
                    sessionState6.isFirstLaunch = false;
                    sessionState6.subscriptionPlanName = LocalizedStrings.instance.getString("Не удалось проверить аккаунт. Проверьте подключение и попробуйте снова.");
                    welraLioMainActivity.refreshScreen();
                }
                return unit;
        }
    }
}
