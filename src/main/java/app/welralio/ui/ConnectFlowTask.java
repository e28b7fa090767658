/*
 * Deferred steps of the Telegram sign-in and connect flow, run against the main activity. Each
 * task captures a sequence number when it is created. At run time it compares that number with one
 * of the activity's counters or fields, and does nothing when a newer attempt has replaced it, so
 * late results of an abandoned attempt cannot overwrite the screen. Steps that change state end
 * with refreshScreen so the display shows the change.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Actions 0 to 4 are gated on attemptCounter, action 5 on the connectSequence field, and anything
 * else on requestCounter. Actions 2 and 4 return a Boolean telling whether the sequence is still
 * current; all others return Unit.INSTANCE.
 */
public final class ConnectFlowTask implements Function0 {
    public final int action;
    public final long sequence;
    public final WelraLioMainActivity activity;

    public ConnectFlowTask(long sequence, WelraLioMainActivity activity, int action) {
        this.action = action;
        this.sequence = sequence;
        this.activity = activity;
    }

    /**
     * Fixed to action 5, the only action that checks connectSequence rather than a counter.
     */
    public ConnectFlowTask(WelraLioMainActivity activity, long sequence) {
        this.action = 5;
        this.activity = activity;
        this.sequence = sequence;
    }

    // Each action only applies while its sequence number is still the current one.
    @Override
    public final Object invoke() {
        long sequence = this.sequence;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        boolean isCurrent = true;
        Unit unit = Unit.INSTANCE;
        switch (this.action) {
            // Example: a task built with sequence 7 runs after attemptCounter has moved to 8, so
            // none of the state below changes. On a match the attempt ends: the pending
            // authorization is cleared and the text from VpnMessages2.telegramUnavailable() goes
            // into subscriptionPlanName before the refresh.
            case 0:
                if (sequence == welraLioMainActivity.attemptCounter.get()) {
                    welraLioMainActivity.state.isFirstLaunch = false;
                    welraLioMainActivity.deviceLinked = false;
                    welraLioMainActivity.clearPendingAuthorization(true);
                    welraLioMainActivity.state.subscriptionPlanName = VpnMessages2.telegramUnavailable();
                    welraLioMainActivity.refreshScreen();
                }
                return unit;
            case 1:
                if (sequence == welraLioMainActivity.attemptCounter.get()) {
                    welraLioMainActivity.state.proxySettings = ConnectStage.REQUESTING_TELEGRAM_GATEWAY;
                    welraLioMainActivity.refreshScreen();
                }
                return unit;
            case 2:
                if (sequence != welraLioMainActivity.attemptCounter.get()) {
                    isCurrent = false;
                }
                return Boolean.valueOf(isCurrent);
            // Same reset as action 0, but with a fixed message given in English and Russian to
            // VpnMessages2.localize.
            case 3:
                if (sequence == welraLioMainActivity.attemptCounter.get()) {
                    welraLioMainActivity.state.isFirstLaunch = false;
                    welraLioMainActivity.deviceLinked = false;
                    welraLioMainActivity.clearPendingAuthorization(true);
                    welraLioMainActivity.state.subscriptionPlanName = VpnMessages2.localize("Couldn't connect to Telegram for sign-in. Try again or use email.", "Не удалось подключиться к Telegram для входа. Попробуйте снова или войдите по почте.");
                    welraLioMainActivity.refreshScreen();
                }
                return unit;
            case 4:
                if (sequence != welraLioMainActivity.attemptCounter.get()) {
                    isCurrent = false;
                }
                return Boolean.valueOf(isCurrent);
            case 5:
                if (welraLioMainActivity.connectSequence == sequence) {
                    // connectRequested3 is cleared either way, but the refresh is skipped unless
                    // the connection settings screen is showing.
                    welraLioMainActivity.connectRequested3 = false;
                    if (welraLioMainActivity.state.screen == Screen.SETTINGS_CONNECTION) {
                        welraLioMainActivity.refreshScreen();
                    }
                }
                return unit;
            default:
                // Shows a checking-subscription status through errorMessage while this request is
                // still the latest.
                if (sequence == welraLioMainActivity.requestCounter.get()) {
                    welraLioMainActivity.errorMessage = VpnMessages2.localize("Checking your subscription…", "Проверяем подписку…");
                    welraLioMainActivity.refreshScreen();
                }
                return unit;
        }
    }
}
