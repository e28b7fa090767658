package app.welralio.ui;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import app.devicelink.ActionTask2;
import app.welralio.android.WelraLioMainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Runs a device dialog's request off the main thread (DeviceConfirmClickListener submits it). The
 * answer goes back to the main thread for the account the dialog was opened for: the dialog closes
 * and the callback gets the JSON (ActionTask2's default kind); a failure unlocks the controls and
 * shows the error text.
 */
public final class JsonResultCallback implements Runnable {
    public final Function0 request;
    public final Function1 callback;
    public final AlertDialog dialog;
    public final Button confirmButton;
    public final Button cancelButton;
    public final TextView statusView;
    public final WelraLioMainActivity activity;
    public final String errorText;
    public final List inputs;
    public final AccountOperationToken expectedState;

    public JsonResultCallback(Function0 request, Function1 callback, AlertDialog dialog, Button confirmButton,
            Button cancelButton, TextView statusView, WelraLioMainActivity activity, String errorText, List inputs,
            AccountOperationToken expectedState) {
        this.request = request;
        this.callback = callback;
        this.dialog = dialog;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        this.statusView = statusView;
        this.activity = activity;
        this.errorText = errorText;
        this.inputs = inputs;
        this.expectedState = expectedState;
    }

    @Override
    public final void run() {
        Object result;
        try {
            result = this.request.invoke();
        } catch (Exception error) {
            activity.runIfCurrent(expectedState.generation, expectedState.tenantId, () -> {
                WelraLioMainActivity.setBusyState(confirmButton, cancelButton, inputs, dialog, false);
                statusView.setText(errorText);
                statusView.setTextColor(Palette.errorText());
                statusView.setVisibility(0);
                return Unit.INSTANCE;
            });
            return;
        }
        // Kinds 0 to 23 have their own case in ActionTask2; 24 takes its default one.
        activity.runIfCurrent(expectedState.generation, expectedState.tenantId, new ActionTask2(dialog, callback, result, 24));
    }
}
