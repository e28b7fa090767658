/*
 * Applies the outcome of one finished background request to the activity's SessionState and
 * redraws the screen. Each branch first checks that the result is still current: modes 0, 1 and
 * the default branch compare requestId with their own activity counter, and mode 2 asks
 * isCurrentEmailCheck, so a late reply never overwrites newer state. The branches read and write
 * shared activity flags such as startupPending, confirmationRequired, firstRunPending and
 * isChecking, and they choose the next screen from isAccountReady. The String constructor fixes
 * mode 2, the TelegramAuthorizationLaunch constructor fixes mode 3, and the five-argument
 * constructor takes the mode from its caller.
 */
package app.welralio.ui;

import app.access.ScreenRoute;
import app.welralio.android.WelraLioMainActivity;
import app.tunnel.vpn.Dispatcher;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

// Applies the result of a background account request to the activity; mode selects which step finished
// (0: Telegram link saved, 1: promo code saved, 2: email availability checked, 3: Telegram sign-in launched).
public final class AccountStepCallback implements Function0 {

    /**
     * Any value other than 0, 1 or 2 falls to the default branch, which treats payload as a
     * TelegramAuthorizationLaunch.
     */
    public final int mode;

    public final WelraLioMainActivity activity;

    /**
     * A String in modes 0 to 2 and a TelegramAuthorizationLaunch in the default branch; invoke
     * casts it unchecked, so a mismatched payload throws ClassCastException.
     */
    public final Object payload;

    /**
     * Compared in invoke against the activity's current counter for this kind of request; a
     * mismatch means a newer request was started.
     */
    public final long requestId;

    /**
     * Meaning depends on the mode: in modes 0 and 1 the value was saved, in mode 2 the email is
     * free, and in the default branch it picks the gateway wait stage over the direct one.
     */
    public final boolean success;

    public AccountStepCallback(long requestId, WelraLioMainActivity welraLioMainActivity, String payload, boolean success) {
        this.mode = 2;
        this.activity = welraLioMainActivity;
        this.payload = payload;
        this.requestId = requestId;
        this.success = success;
    }

    public AccountStepCallback(long requestId, WelraLioMainActivity welraLioMainActivity, TelegramAuthorizationLaunch payload, boolean success) {
        this.mode = 3;
        this.requestId = requestId;
        this.activity = welraLioMainActivity;
        this.payload = payload;
        this.success = success;
    }

    /**
     * Used for modes 0 and 1; unlike the other constructors, success comes before payload here.
     */
    public AccountStepCallback(long requestId, WelraLioMainActivity welraLioMainActivity, boolean success, String payload, int mode) {
        this.mode = mode;
        this.requestId = requestId;
        this.activity = welraLioMainActivity;
        this.success = success;
        this.payload = payload;
    }


    /**
     * Runs the step for this mode and always returns Unit.INSTANCE. A superseded request returns early
     * and changes nothing.
     */
    @Override
    public final Object invoke() {
        // Only the last branch of mode 2 uses this, as the screen to show once the email is free.
        Screen screen = Screen.PLAN;
        Unit result = Unit.INSTANCE;
        boolean success = this.success;
        Object payload = this.payload;
        long requestId = this.requestId;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Ignore results of requests that have been superseded.
                if (requestId != welraLioMainActivity.groupRequestSeq.get()) {
                    return result;
                }
                SessionState appState = welraLioMainActivity.state;

                // The error text is kept in state either way, but the redraw is skipped while
                // startup is pending.
                if (!success) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    appState.subscriptionPlanName = LocalizedStrings.getString("Не удалось сохранить ссылку «Штаб». Откройте её ещё раз.");
                    if (!welraLioMainActivity.startupPending) {
                        welraLioMainActivity.refreshScreen();
                    }
                    return result;
                }
                appState.lastAppVersion = (String) payload;
                // Set before the startup and confirmation check, so it stays true even when this
                // callback returns early.
                welraLioMainActivity.firstRunPending = true;
                if (welraLioMainActivity.startupPending || welraLioMainActivity.confirmationRequired) {
                    return result;
                }
                // A ready account loads pending data instead of signing in, and firstRunPending
                // stays true.
                if (welraLioMainActivity.isAccountReady()) {
                    welraLioMainActivity.dispatchPendingLoad();
                    return result;
                }
                // Without a ready account, switch to the sign-in screen and redraw, then clear
                // firstRunPending before startLogin(false) runs.
                appState.vpnConfig = SignInMethod.TELEGRAM;
                appState.screen = Screen.SIGN_IN;
                welraLioMainActivity.refreshScreen();
                welraLioMainActivity.firstRunPending = false;
                welraLioMainActivity.startLogin(false);
                return result;


            case 1:
                // Promo results use eventCounter, a counter separate from groupRequestSeq, so a
                // link save and a promo save don't make each other stale.
                if (requestId != welraLioMainActivity.eventCounter.get()) {
                    return result;
                }
                SessionState offerState = welraLioMainActivity.state;
                if (!success) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    offerState.networkName = LocalizedStrings.getString("Не удалось сохранить промокод. Откройте ссылку ещё раз.");
                    if (!welraLioMainActivity.startupPending) {
                        welraLioMainActivity.refreshScreen();
                    }
                    return result;
                }
                // The saved code starts a fresh trial offer, and the fields cleared below drop any
                // results from an earlier offer.
                offerState.offerCode = (String) payload;
                offerState.isTrial = true;
                offerState.ipAddress = null;
                offerState.promotionBenefitType = null;
                offerState.authToken = null;
                offerState.dnsServer = null;
                offerState.logFileName = null;
                offerState.versionCode = null;
                offerState.isConnected = false;
                offerState.isVerified = false;
                // While startup runs or awaiting confirmation, the code and the reset state are kept,
                // but the screen does not change.
                if (welraLioMainActivity.startupPending || welraLioMainActivity.confirmationRequired) {
                    return result;
                }
                else if (welraLioMainActivity.isAccountReady() && offerState.isDeleted) {
                    welraLioMainActivity.settingsTab = ScreenRoute.SETTINGS_SUBSCRIPTION;
                    welraLioMainActivity.hasPaymentPending = offerState.isAutoUpdate || ArraysKt.toSet(new String[]{"trialing","active",
                            "grace_period","canceled_period_active"}).contains(welraLioMainActivity.subscriptionStatus);
                    offerState.screen = Screen.PLAN;
                    offerState.servers = EmptyList.INSTANCE;
                    offerState.tunnelMode = "";
                    welraLioMainActivity.refreshScreen();
                    welraLioMainActivity.requestAccessRefresh();
                    return result;
                }
                else if (welraLioMainActivity.isAccountReady()) {
                    welraLioMainActivity.showEmailVerification(Screen.PLAN, true);
                    return result;
                }
                // Without a ready account the code is only parked: a bilingual notice is shown on
                // the welcome screen.
                VpnMessages2 vpnMessages = VpnMessages2.instance;
                offerState.subscriptionPlanName = VpnMessages2.localize("Promo code saved. We'll check it after you sign in and verify your email.", "Промокод сохранён. Проверим его после входа и подтверждения почты.");
                offerState.screen = Screen.WELCOME;
                welraLioMainActivity.refreshScreen();
                return result;


            case 2:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                String email = (String) payload;
                // The pending marker for this email is cleared before the staleness check, so it
                // is cleared even when the result below is discarded; -1 marks no pending check.
                if (Intrinsics.areEqual(welraLioMainActivity.currentProfileId, email)) {
                    long lastEventMs = welraLioMainActivity.lastEventMs;
                    if (lastEventMs == requestId) {
                        welraLioMainActivity.currentProfileId = null;
                        welraLioMainActivity.lastEventMs = -1;
                    }
                }
                if (!welraLioMainActivity.isCurrentEmailCheck(requestId, email)) {
                    return result;
                }
                SessionState emailState = welraLioMainActivity.state;
                emailState.getClass();
                emailState.sessionToken = email;
                // success means the address is free; otherwise it already has an account.
                emailState.connectionStatus = success ? RegistrationState.AVAILABLE : RegistrationState.ALREADY_REGISTERED;
                String emailMessage;
                if (success) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    emailMessage = LocalizedStrings.getString("Эта почта свободна.");
                } else {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    emailMessage = LocalizedStrings.getString("На эту почту уже есть аккаунт. Войдите в него.");
                }
                emailState.setSelectedRegion(emailMessage);
                // Read before clearing the flag, because it tells whether the user is waiting on
                // this check to continue.
                boolean wasChecking = welraLioMainActivity.isChecking;
                welraLioMainActivity.isChecking = false;
                emailState.isFirstLaunch = false;
                // Not waiting: only the status text is updated. Waiting and the address is taken:
                // show the already-registered flow. Only waiting with a free address goes on.
                if (!wasChecking || !success) {
                    if (wasChecking) {
                        welraLioMainActivity.showAlreadyRegistered(email);
                        return result;
                    }
                    welraLioMainActivity.refreshStatusText();
                    return result;
                }
                welraLioMainActivity.isChecking = false;
                // Without a promo code, or with a ready account, clear the messages, go to the
                // plan screen and ask for an access refresh.
                if (emailState.offerCode == null || welraLioMainActivity.isAccountReady()) {

                    emailState.isFirstLaunch = false;
                    emailState.subscriptionPlanName = null;
                    emailState.networkName = null;
                    emailState.tunnelMode = "";
                    emailState.screen = screen;
                    welraLioMainActivity.refreshScreen();
                    welraLioMainActivity.requestAccessRefresh();
                    return result;
                }
                else if (emailState.isFirstLaunch || emailState.offerCode == null || welraLioMainActivity.isAccountReady()) {
                    return result;
                }
                // Otherwise mark the step as running, redraw, then hand ActivityActionTask3 to the
                // activity's executor.
                emailState.isFirstLaunch = true;
                emailState.subscriptionPlanName = null;
                welraLioMainActivity.refreshScreen();
                Dispatcher.submit(welraLioMainActivity.executor, new ActivityActionTask3(welraLioMainActivity, 8));
                return result;


            default:
                if (requestId != welraLioMainActivity.attemptCounter.get()) {
                    return result;
                }
                TelegramAuthorizationLaunch launch = (TelegramAuthorizationLaunch) payload;
                long currentTimeMillis = System.currentTimeMillis();
                // For example, an expiry 5000 ms after now gives 5000 ms; an expiry 200 ms in the
                // past gives -200, raised below to 1.
                long delayMs = launch.expiresAtEpochMs - currentTimeMillis;
                // Schedule at least 1 ms ahead, even if the launch has already expired.
                if (delayMs < 1) {
                    delayMs = 1;
                }
                // The requestId goes with the delay, so the scheduled call carries this attempt's
                // id.
                welraLioMainActivity.scheduleDelayedRetry(requestId, delayMs);
                SessionState telegramState = welraLioMainActivity.state;
                telegramState.isFirstLaunch = true;
                // success picks the gateway wait stage; failure picks the direct one.
                telegramState.proxySettings = success ? ConnectStage.WAITING_TELEGRAM_GATEWAY : ConnectStage.WAITING_TELEGRAM_DIRECT;
                welraLioMainActivity.refreshScreen();
                return result;

        }
    }
}
