/*
 * Turns the result codes for one Telegram bootstrap request into screen state on the main
 * activity. Results are ignored once the activity's pendingStartResult is no longer this exact
 * request object, which drops stale results. Codes 4, 5 and 6 report progress and keep the request
 * pending. Code 1 starts the tunnel with the request's authorization and browser package. Any
 * other code resets the loading and linking state and shows the Telegram-unavailable message.
 */
package app.welralio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.welralio.android.WelraLioMainActivity;

public final class GatewayResultReceiver extends ResultReceiver {
    public final WelraLioMainActivity activity;
    public final PendingTelegramBootstrap pendingRequest;

    public GatewayResultReceiver(final WelraLioMainActivity welraLioMainActivity, final PendingTelegramBootstrap pendingTelegramBootstrap, final Handler handler) {
        super(handler);
        this.activity = welraLioMainActivity;
        this.pendingRequest = pendingTelegramBootstrap;
    }

    @Override
    public final void onReceiveResult(final int n, final Bundle bundle) {
        final WelraLioMainActivity activity = this.activity;
        if (activity.pendingStartResult != this.pendingRequest) {
            return;
        }
        final SessionState state = activity.state;
        if (n == 4) {
            state.proxySettings = ConnectStage.VERIFYING_TELEGRAM_GATEWAY;
            activity.refreshScreen();
            return;
        }
        if (n == 5) {
            WelraLioMainActivity.onGatewayVerification(activity, this.pendingRequest, true);
            return;
        }
        if (n == 6) {
            WelraLioMainActivity.onGatewayVerification(activity, this.pendingRequest, false);
            return;
        }
        // From here on the request is finished, so any later result for it fails the identity
        // check above.
        activity.pendingStartResult = null;
        if (n == 1) {
            activity.isLoading = true;
            state.proxySettings = ConnectStage.OPENING_TELEGRAM;
            activity.refreshScreen();
            activity.connectTunnel(this.pendingRequest.authorization, true, this.pendingRequest.browserPackage);
            return;
        }
        activity.isLoading = false;
        state.isFirstLaunch = false;
        activity.deviceLinked = false;
        activity.clearPendingAuthorization(true);
        final Messages instance = Messages.instance;
        state.subscriptionPlanName = Messages.telegramUnavailable();
        activity.refreshScreen();
    }
}
