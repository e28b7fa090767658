/*
 * Clears the activity's activeDialog field when the dialog this listener is attached to is
 * dismissed, so the activity stops holding a dialog that has gone.
 */
package app.welralio.ui;

import android.content.DialogInterface;

import app.welralio.android.WelraLioMainActivity;

public final class ActivityDismissListener2 implements DialogInterface.OnDismissListener {
    public final WelraLioMainActivity activity;

    public ActivityDismissListener2(WelraLioMainActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.activeDialog = null;
    }
}
