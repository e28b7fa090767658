/*
 * Handles a click by passing the stored command to the sender function, but only while the stored
 * account token still equals the activity's current account and the activity reports it is ready
 * to connect. In every other case the click does nothing.
 */
package app.welralio.ui;

import android.view.View;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function1;

public final class ActionClickListener2 implements View.OnClickListener {
    public final AccountOperationToken target;
    public final WelraLioMainActivity activity;
    public final Function1 sender;
    public final Command payload;

    public ActionClickListener2(AccountOperationToken accountOperationToken, WelraLioMainActivity welraLioMainActivity, Function1 sender, Command command) {
        this.target = accountOperationToken;
        this.activity = welraLioMainActivity;
        this.sender = sender;
        this.payload = command;
    }

    @Override
    public final void onClick(View view) {
        AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
        AccountOperationToken accountOperationToken = this.target;
        // A null token, or a token for an account that is no longer current, drops the click
        // before any readiness check.
        if (accountOperationToken == null || !accountOperationToken.equals(this.activity.currentAccount())) {
            return;
        }
        WelraLioMainActivity welraLioMainActivity = this.activity;
        if (welraLioMainActivity.isReadyToConnect()) {
            sender.invoke(this.payload);
        }
    }
}
