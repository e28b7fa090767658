/*
 * Once the dialog is shown, gives its positive button a MainMenuClickListener built from the
 * activity and the argument 0.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class ConfirmDialogListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final WelraLioMainActivity activity;

    public ConfirmDialogListener(AlertDialog alertDialog, WelraLioMainActivity welraLioMainActivity) {
        this.dialog = alertDialog;
        this.activity = welraLioMainActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AtomicLong nextRequestId;
        AlertDialog alertDialog = this.dialog;
        nextRequestId = WelraLioMainActivity.nextRequestId;
        // -1 is DialogInterface.BUTTON_POSITIVE. Setting a listener on the button itself replaces
        // the default handling that would close the dialog.
        alertDialog.getButton(-1).setOnClickListener(new MainMenuClickListener(this.activity, 0));
    }
}
