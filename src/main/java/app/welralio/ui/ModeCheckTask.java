/*
 * Compares expectedId with one of the activity's live counters at the moment invoke runs, so a
 * value captured earlier tests whether its request is still the latest. Modes 0 and 1 return a
 * Boolean. Every other mode returns Unit and may first reset the plan screen.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.Unit;

/**
 * Modes 0 and 1 both report whether expectedId still equals connectionAttempt. Other modes compare
 * against plansRequestId (the plan screen's latest load) and may reset the plan screen.
 */
public final class ModeCheckTask implements Function0 {
    public final int mode;
    public final int expectedId;
    public final WelraLioMainActivity activity;

    public ModeCheckTask(int expectedId, int mode, WelraLioMainActivity welraLioMainActivity) {
        this.mode = mode;
        this.expectedId = expectedId;
        this.activity = welraLioMainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // connectionAttempt is read at call time, so an attempt that started after
                // expectedId was captured makes this return FALSE.
                if (this.expectedId != this.activity.connectionAttempt) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            case 1:
                if (this.expectedId != this.activity.connectionAttempt) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            default:
                WelraLioMainActivity welraLioMainActivity = this.activity;
                // If plansRequestId has moved past expectedId, the default branch changes nothing
                // and returns Unit.
                if (this.expectedId == welraLioMainActivity.plansRequestId) {
                    SessionState sessionState = welraLioMainActivity.state;
                    // The onboarding flag is cleared whenever the ids match, even when no reset
                    // follows.
                    sessionState.showOnboarding = false;
                    // The reset runs only when a payment is pending and the current screen is
                    // PLAN.
                    if (welraLioMainActivity.hasPaymentPending && sessionState.screen == Screen.PLAN) {
                        sessionState.servers = EmptyList.INSTANCE;
                        // tunnelMode is set to an empty string, and networkName carries the
                        // localized load error for the refreshed screen.
                        sessionState.tunnelMode = "";
                        VpnMessages2 vpnMessages = VpnMessages2.instance;
                        sessionState.networkName = VpnMessages2.localize("We couldn't load the current subscription. Try again.", "Не удалось загрузить текущую подписку. Попробуйте снова.");
                        welraLioMainActivity.refreshScreen();
                        // refreshScreen has already run at this point, and the
                        // ActivityActionRunnable2 with code 28 is posted only when handoffApplied
                        // is set.
                        if (welraLioMainActivity.handoffApplied) {
                            welraLioMainActivity.mainHandler.post(new ActivityActionRunnable2(welraLioMainActivity, 28));
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
