/*
 * Forwards a click in an account plan dialog to the activity's choosePlan, passing the stored
 * promotion code and plan option. It acts only if the account token captured when the listener was
 * built still equals the activity's currentAccount(), so a dialog left over from another account
 * does nothing. The kind field decides whether the option's id is sent as the third argument.
 */
package app.welralio.ui;

import android.content.DialogInterface;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class AccountDialogListener implements DialogInterface.OnClickListener {
    /**
     * A value of 0 passes the selection's id to choosePlan, and any other value passes null in
     * that place.
     */
    public final int kind;
    public final AccountOperationToken account;
    public final WelraLioMainActivity activity;
    public final String code;
    public final PlanOption selection;

    public AccountDialogListener(AccountOperationToken account, WelraLioMainActivity activity, String code, PlanOption selection, int kind) {
        this.kind = kind;
        this.account = account;
        this.activity = activity;
        this.code = code;
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Only act while the dialog still belongs to the current account.
                if (Intrinsics.areEqual(account, activity.currentAccount())) {
                    // A null selection gives a null id here rather than a dereference.
                    activity.choosePlan(code, selection, selection != null ? selection.id : null);
                }
                return;
            default:
                if (Intrinsics.areEqual(account, activity.currentAccount())) {
                    // The option itself is still passed, but without its id.
                    activity.choosePlan(code, selection, null);
                }
                return;
        }
    }
}
