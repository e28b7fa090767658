/*
 * Runs when a sign-in attempt has taken too long, and acts only if that attempt is still the
 * latest one. Which constructor is used sets the kind. (requestId, activity) gives kind 0, for
 * Telegram, which is checked against attemptCounter. (activity, requestId) gives kind 1, for
 * Google, which is checked against requestCounter. If the counter no longer equals the stored
 * requestId, run does nothing.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

public final class LoginTimeoutTask implements Runnable {
    public final int kind;
    public final long requestId;
    public final WelraLioMainActivity activity;

    public LoginTimeoutTask(WelraLioMainActivity activity, long requestId) {
        // This argument order always gives kind 1, the Google timeout.
        this.kind = 1;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        long requestId = this.requestId;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Telegram sign-in timed out.
                if (requestId == welraLioMainActivity.attemptCounter.get()) {
                    welraLioMainActivity.isVpnActive = false;
                    SessionState uiState = welraLioMainActivity.uiState;
                    uiState.isFirstLaunch = false;
                    welraLioMainActivity.deviceLinked = false;
                    // The pending authorization is cleared before the message is written and the
                    // screen refreshed.
                    welraLioMainActivity.clearPendingAuthorization(true);
                    // The timeout message is stored in the subscriptionPlanName field of uiState,
                    // which refreshScreen then renders.
                    uiState.subscriptionPlanName = Strings.localize("Couldn't connect to Telegram in time. Check your connection and try signing in again.", "Не удалось подключиться к Telegram за отведённое время. Проверьте интернет и повторите вход.");
                    welraLioMainActivity.refreshScreen();
                }
                break;
            default:
                // Google sign-in timed out.
                if (welraLioMainActivity.requestCounter.get() == requestId) {
                    // cancelAndSetError receives a fixed message here, not one built from an
                    // exception.
                    welraLioMainActivity.cancelAndSetError(Strings.localize("Google sign-in couldn't be completed. Please try again.", "Не удалось завершить вход через Google. Попробуйте снова."));
                }
                break;
        }
    }

    public LoginTimeoutTask(long requestId, WelraLioMainActivity activity) {
        // This argument order always gives kind 0, the Telegram timeout.
        this.kind = 0;
        this.requestId = requestId;
        this.activity = activity;
    }
}
