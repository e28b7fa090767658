/*
 * Function0 holding one of two deferred actions on the main activity, chosen by the constructor
 * that built it: the message constructor sets mode 0 and the PlanOption one sets mode 1, with
 * payload holding the matching value. Unless silent, mode 0 clears isSynced, stores the message in
 * networkName, shows it in a dialog when non-null and refreshes. Mode 1 applies the plan option
 * when not silent and not connected; otherwise it shows the promo dialog.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActivityAction2 implements Function0 {
    public final int mode;
    public final WelraLioMainActivity activity;
    public final boolean silent;
    public final Object payload;

    public MainActivityAction2(WelraLioMainActivity activity, boolean silent, String message) {
        this.mode = 0;
        this.activity = activity;
        this.silent = silent;
        this.payload = message;
    }

    public MainActivityAction2(boolean silent, WelraLioMainActivity activity, PlanOption option) {
        this.mode = 1;
        this.silent = silent;
        this.activity = activity;
        this.payload = option;
    }

    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object result = this.payload;
        WelraLioMainActivity this$0 = this.activity;
        boolean silent = this.silent;
        switch (this.mode) {
            case 0:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                this$0.getClass();
                if (!silent) {
                    SessionState state = this$0.state;
                    state.isSynced = false;
                    // The cast holds because only the String constructor sets mode 0; a null
                    // message is stored but not shown.
                    String str = (String) result;
                    state.networkName = str;
                    if (str != null) {
                        this$0.showMessageDialog(str);
                    }
                    this$0.refreshScreen();
                }
                return unit;
            default:
                // Example: silent=false with isConnected=true falls through to showPromoDialog,
                // and so does every silent call.
                if (!silent) {
                    if (!this$0.state.isConnected) {
                        this$0.applyPromoCode((PlanOption) result, false);
                        return unit;
                    }
                } else {
                    AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                }
                this$0.showPromoDialog();
                return unit;
        }
    }
}
