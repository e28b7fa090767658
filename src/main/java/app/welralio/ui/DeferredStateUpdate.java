/*
 * Deferred updates applied to the main activity once a background step finishes, each guarded by a
 * sequence number so a result from a superseded request is dropped. Action 0 is checked against
 * bytesInCounter: it records flag in isCompleted and shows the stayConnectedSaveError message. Any
 * other action is checked against requestCounter: it clears pending request and account state,
 * then moves to the plan or main screen depending on flag.
 */
package app.welralio.ui;

import app.access.AccessStatusKt;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class DeferredStateUpdate implements Function0 {
    public final int action;
    public final long sequence;
    public final WelraLioMainActivity activity;
    public final boolean flag;

    public DeferredStateUpdate(long sequence, WelraLioMainActivity activity, boolean flag, int action) {
        this.action = action;
        this.sequence = sequence;
        this.activity = activity;
        this.flag = flag;
    }

    // Each action only applies while its sequence number is still the current one.
    @Override
    public final Object invoke() {
        long sequence = this.sequence;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        boolean flag = this.flag;
        switch (this.action) {
            case 0:
                if (sequence == welraLioMainActivity.bytesInCounter.get()) {
                    welraLioMainActivity.state.isCompleted = flag;
                    welraLioMainActivity.connecting2 = false;
                    welraLioMainActivity.state.setDeviceLocale(VpnMessages2.stayConnectedSaveError());
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            default:
                if (sequence == welraLioMainActivity.requestCounter.get()) {
                    LoginTimeoutTask loginTimeoutTask = welraLioMainActivity.apiClient;
                    // The timeout task is removed from mainHandler before the field is nulled, so
                    // it cannot fire after this update has finished the request.
                    if (loginTimeoutTask != null) {
                        welraLioMainActivity.mainHandler.removeCallbacks(loginTimeoutTask);
                    }
                    welraLioMainActivity.apiClient = null;
                    welraLioMainActivity.cancellationSignal = null;
                    welraLioMainActivity.errorMessage = null;
                    welraLioMainActivity.state.isFirstLaunch = false;
                    welraLioMainActivity.state.subscriptionPlanName = null;
                    welraLioMainActivity.state.timezone = "";
                    welraLioMainActivity.state.accountEmail = "";
                    // Onboarding is completed only on the path that goes to MAIN.
                    if (!flag) {
                        welraLioMainActivity.completeOnboarding();
                    }
                    // The screen is set before refreshScreen so the refresh draws the new screen.
                    // With flag true the plan screen shows, and an access refresh is requested
                    // after it.
                    welraLioMainActivity.state.screen = flag ? Screen.PLAN : Screen.MAIN;
                    welraLioMainActivity.refreshScreen();
                    if (flag) {
                        welraLioMainActivity.requestAccessRefresh();
                    }
                    // Runs on both paths, after the refresh.
                    AccessStatusKt.scheduleAccessStatusRefresh(welraLioMainActivity);
                    // startPendingTask comes last, once the screen and any access refresh are
                    // settled.
                    welraLioMainActivity.startPendingTask();
                }
                return Unit.INSTANCE;
        }
    }
}
