/*
 * Wires the dialog's buttons once it is shown. The neutral button (-3) gets a ClickHandler in mode
 * 4, and the positive button (-1) gets a PromoClickHandler in mode 2. Both receive the activity
 * and the password field.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.welralio.android.WelraLioMainActivity;
import app.devicelink.ClickHandler;

import java.util.concurrent.atomic.AtomicLong;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final WelraLioMainActivity activity;
    public final AlertDialog dialog;
    public final EditText passwordField;

    public DialogShowListener(AlertDialog alertDialog, WelraLioMainActivity welraLioMainActivity, EditText editText) {
        this.dialog = alertDialog;
        this.activity = welraLioMainActivity;
        this.passwordField = editText;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AtomicLong atomicLong = WelraLioMainActivity.requestSequence;
        AlertDialog alertDialog = this.dialog;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        // This is done in onShow because AlertDialog buttons exist only after the dialog is shown.
        // Setting the listener on the button itself replaces the dialog's own click handling,
        // which would otherwise dismiss the dialog.
        alertDialog.getButton(-3).setOnClickListener(new ClickHandler(4, welraLioMainActivity, this.passwordField));
        alertDialog.getButton(-1).setOnClickListener(new PromoClickHandler(this.activity, this.passwordField, this.dialog, 2));
    }
}
