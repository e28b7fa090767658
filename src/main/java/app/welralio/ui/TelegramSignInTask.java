/*
 * Deferred steps of Telegram sign-in, run against the main activity, each carrying an argument
 * whose type depends on the action. Actions 0 and 1 are checked against attemptCounter, and any
 * other action against requestCounter.
 */
package app.welralio.ui;

import app.api.ApiException;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class TelegramSignInTask implements Function0 {
    public final int action;
    public final long sequence;
    public final WelraLioMainActivity activity;
    public final Object argument;

    /**
     * argument is held as Object. Each action casts it to the type it needs only after its
     * sequence check passes, so a stale task never performs the cast.
     */
    public TelegramSignInTask(long sequence, WelraLioMainActivity activity, Object argument, int action) {
        this.action = action;
        this.sequence = sequence;
        this.activity = activity;
        this.argument = argument;
    }

    // Each action only applies while its sequence number is still the current one.
    @Override
    public final Object invoke() {
        long sequence = this.sequence;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        Object argument = this.argument;
        switch (this.action) {
            case 0:
                if (sequence == welraLioMainActivity.attemptCounter.get()) {
                    // argument must be a TelegramAuthorizationLaunch here. The stage moves to
                    // CHECKING_TELEGRAM_NETWORK after the launch is handled.
                    welraLioMainActivity.handleTelegramLaunch((TelegramAuthorizationLaunch) argument);
                    welraLioMainActivity.state.proxySettings = ConnectStage.CHECKING_TELEGRAM_NETWORK;
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            case 1:
                if (sequence == welraLioMainActivity.attemptCounter.get()) {
                    welraLioMainActivity.state.isFirstLaunch = false;
                    welraLioMainActivity.deviceLinked = false;
                    welraLioMainActivity.clearPendingAuthorization(true);
                    // argument must be an ApiException. Its description replaces
                    // subscriptionPlanName after the pending authorization is cleared.
                    welraLioMainActivity.state.subscriptionPlanName = WelraLioMainActivity.describeAuthError((ApiException) argument);
                    welraLioMainActivity.refreshScreen();
                }
                return Unit.INSTANCE;
            default:
                if (sequence == welraLioMainActivity.requestCounter.get()) {
                    // argument must be an Exception; cancelAndSetError receives its sign-in
                    // message.
                    welraLioMainActivity.cancelAndSetError(WelraLioMainActivity.getSignInErrorMessage((Exception) argument));
                }
                return Unit.INSTANCE;
        }
    }
}
