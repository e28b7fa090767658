/*
 * Clears the main activity's record of a dialog once that dialog is dismissed, so the activity
 * does not keep holding a closed dialog. One listener class serves several dialogs, and the kind
 * number picks which activity field or collection the dismissed dialog is removed from.
 * Single-slot fields are nulled only while they still point at this listener's dialog, so
 * dismissing an older dialog leaves a newer one in its slot.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.welralio.android.WelraLioMainActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Selects the branch in onDismiss: 0, 1, 3 and 5 clear a single dialog field, while 2, 4, 6
     * and any other value remove the dialog from openDialogs.
     */
    public final int kind;
    public final WelraLioMainActivity activity;
    public final AlertDialog dialog;

    public ActivityDismissListener(final WelraLioMainActivity activity, final AlertDialog alertDialog, final int kind) {
        this.activity = activity;
        this.dialog = alertDialog;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0: {
                // Identity comparison, so a replacement dialog assigned after this one was shown
                // is not cleared by this dismissal.
                if (this.activity.changePasswordDialog == this.dialog) {
                    this.activity.changePasswordDialog = null;
                    return;
                }
                return;
            }
            case 1: {
                if (this.activity.accountActionDialog == this.dialog) {
                    this.activity.accountActionDialog = null;
                    return;
                }
                return;
            }
            case 2: {
                this.activity.openDialogs.remove(this.dialog);
                return;
            }
            case 3: {
                if (this.activity.errorDialog == this.dialog) {
                    this.activity.errorDialog = null;
                    return;
                }
                return;
            }
            case 4: {
                this.activity.openDialogs.remove(this.dialog);
                return;
            }
            case 5: {
                final WelraLioMainActivity mainActivity = this.activity;
                if (mainActivity.resetConfirmDialog == this.dialog) {
                    mainActivity.resetConfirmDialog = null;
                }
                // The flag is cleared before refreshScreen runs, so each time it is set it
                // triggers exactly one refresh.
                if (mainActivity.resetDismissDeferred) {
                    mainActivity.resetDismissDeferred = false;
                    mainActivity.refreshScreen();
                }
                return;
            }
            case 6: {
                this.activity.openDialogs.remove(this.dialog);
                return;
            }
            default: {
                this.activity.openDialogs.remove(this.dialog);
                return;
            }
        }
    }
}
