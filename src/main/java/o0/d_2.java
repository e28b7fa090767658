package o0;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;

/**
 * Runnables posted for an account operation, chosen by kind. Kind 11 follows a connect refused
 * because selected apps left the plan: for the same account, access and plan are loaded again so
 * the app list shows what the plan allows.
 */
public final class d_2 implements Runnable {
    public final int kind;
    public final AccountOperationToken token;
    public final WelraLioMainActivity activity;

    public d_2(int kind, AccountOperationToken token, WelraLioMainActivity activity) {
        this.kind = kind;
        this.token = token;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11:
                if (token.equals(activity.currentAccount())) {
                    activity.refreshAccess();
                }
                return;
            default:
                throw new IllegalStateException("d_2 kind " + this.kind + " has no body yet");
        }
    }
}
