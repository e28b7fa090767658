/*
 * Function0 that runs one of three activity follow-ups chosen by kind, with flag altering each
 * one. Kind 2 is the one EntitlementRefreshTask schedules after a successful payment method
 * update.
 */
package app.welralio.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class PaymentMethodTask implements Function0 {
    // Selects which action this task runs.
    public final int kind;
    public final WelraLioMainActivity activity;
    public final boolean flag;

    public PaymentMethodTask(WelraLioMainActivity welraLioMainActivity, boolean flag, int kind) {
        this.kind = kind;
        this.activity = welraLioMainActivity;
        this.flag = flag;
    }

    @Override // Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        boolean flag = this.flag;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // The access prompt appears only when there is no offer code and flag is true;
                // every other case requests an access refresh.
                if (welraLioMainActivity.state.offerCode != null) {
                    welraLioMainActivity.requestAccessRefresh();
                    break;
                } else if (!flag) {
                    welraLioMainActivity.requestAccessRefresh();
                    break;
                } else {
                    welraLioMainActivity.showAccessPrompt();
                    break;
                }
            case 1:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                // A true flag picks the "media" check and a false one picks "quick".
                welraLioMainActivity.checkMediaNetwork(flag ? "media" : "quick");
                break;
            default:
                // Clears isCancelled, then shows English and Russian text through localize, with
                // flag choosing the removal message over the default-updated one. It then requests
                // a refresh.
                welraLioMainActivity.isCancelled = false;
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                welraLioMainActivity.showMessageDialog(VpnMessages2.localize(flag ? "Payment method removed." : "Default payment method updated.", flag ? "Способ оплаты удалён." : "Основной способ оплаты изменён."));
                welraLioMainActivity.requestRefresh();
                break;
        }
        return unit;
    }
}
