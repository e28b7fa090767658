/*
 * Handles the confirm button of a device dialog by running the caller's request off the main
 * thread. A click does nothing while the button is disabled. If the current account no longer
 * equals the token captured when the dialog opened, the dialog is just dismissed. Otherwise the
 * input errors are cleared and request builds the work; when it returns a task, the dialog goes
 * busy, shows a localized progress message, and a JsonResultCallback carrying the same dialog
 * parts is submitted to the activity's executor.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;
import app.tunnel.vpn.Dispatcher;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DeviceConfirmClickListener implements View.OnClickListener {
    public final Button confirmButton;
    /**
     * Account token from when the dialog opened, used to detect an account switch before running.
     */
    public final AccountOperationToken expectedState;
    public final WelraLioMainActivity activity;
    public final AlertDialog dialog;
    public final List inputs;
    /**
     * Returns the work to run, or null when nothing should run. For null, the click ends after the
     * errors are cleared.
     */
    public final Function0 request;
    public final TextView statusView;
    public final Button cancelButton;
    public final Function1 callback;
    public final String code;

    public DeviceConfirmClickListener(Function0 request, Function1 callback, AlertDialog dialog,
            Button confirmButton, Button cancelButton, TextView statusView, WelraLioMainActivity activity,
            String code, List inputs, AccountOperationToken expectedState) {
        this.confirmButton = confirmButton;
        this.expectedState = expectedState;
        this.activity = activity;
        this.dialog = dialog;
        this.inputs = inputs;
        this.request = request;
        this.statusView = statusView;
        this.cancelButton = cancelButton;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        AtomicLong counter = WelraLioMainActivity.sharedCounter;
        Button confirmButton = this.confirmButton;
        // The button is disabled while busy, so this check stops a second request from starting.
        if (confirmButton.isEnabled()) {
            WelraLioMainActivity activity = this.activity;
            AccountOperationToken currentAccount = activity.currentAccount();
            AccountOperationToken expectedState = this.expectedState;
            AlertDialog dialog = this.dialog;
            // The account changed under the open dialog, so the dialog is closed without sending
            // anything.
            if (!expectedState.equals(currentAccount)) {
                dialog.dismiss();
                return;
            }
            List inputs = this.inputs;
            Iterator it = inputs.iterator();
            while (it.hasNext()) {
                ((EditText) it.next()).setError(null);
            }
            // Input errors are cleared before this call, so any errors set during it stay visible.
            Function0 pendingTask = (Function0) this.request.invoke();
            if (pendingTask != null) {
                Button cancelButton = this.cancelButton;
                // Locks the buttons, inputs and dialog before submitting. JsonResultCallback gets
                // the same parts so it can unlock them and report the result.
                WelraLioMainActivity.setBusyState(confirmButton, cancelButton, inputs, dialog, true);
                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                String localizedString = LocalizedStrings.getString(
                        "\u0412\u044b\u043f\u043e\u043b\u043d\u044f\u0435\u043c \u0437\u0430\u043f\u0440\u043e\u0441\u2026");
                TextView statusView = this.statusView;
                statusView.setText(localizedString);
                statusView.setTextColor(Palette.mutedText());
                // 0 is View.VISIBLE.
                statusView.setVisibility(0);
                JsonResultCallback jsonCallback = new JsonResultCallback(pendingTask, this.callback, dialog,
                        confirmButton, cancelButton, statusView, activity, this.code, inputs, expectedState);
                Dispatcher.submit(activity.executor, jsonCallback);
            }
        }
    }
}
