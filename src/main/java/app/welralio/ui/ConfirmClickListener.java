/*
 * Dialog confirm handler that starts an entitlement refresh only while the dialog still belongs to
 * the current account and the catalog is not yet loaded. It also requires the activity's promo
 * code to equal the expected value. It sets catalogLoaded before refreshing and queuing
 * EntitlementRefreshTask on the activity's executor, so a later click sees the flag and does
 * nothing.
 */
package app.welralio.ui;

import android.content.DialogInterface;

import app.welralio.android.WelraLioMainActivity;
import app.tunnel.vpn.Dispatcher;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final AccountOperationToken account;
    public final WelraLioMainActivity activity;
    public final String expectedValue;
    public final boolean retain;
    public final boolean force;

    public ConfirmClickListener(WelraLioMainActivity activity, String expectedValue, boolean retain, boolean force, AccountOperationToken account) {
        this.account = account;
        this.activity = activity;
        this.expectedValue = expectedValue;
        this.retain = retain;
        this.force = force;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean force = this.force;
        boolean retain = this.retain;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        AccountOperationToken accountOperationToken = this.account;
        WelraLioMainActivity this$0 = this.activity;
        // Dropped if the account changed after the dialog was built; the which button index is not
        // read.
        if (!accountOperationToken.equals(this$0.currentAccount())) {
            return;
        }
        if (!this$0.catalogLoaded) {
            String expectedValue = this.expectedValue;
            // Intrinsics.areEqual treats two nulls as equal, so a null promo code matches a null
            // expected value.
            if (Intrinsics.areEqual(this$0.promoCode, expectedValue)) {
                this$0.catalogLoaded = true;
                this$0.refreshScreen();
                Dispatcher.execute(this$0.executor, new EntitlementRefreshTask(retain, this$0, expectedValue, force, accountOperationToken));
            }
        }
    }
}
