/*
 * Finishes wiring an AlertDialog once it is shown. Each constructor fixes the mode. The first
 * (mode 0) takes a report form's check boxes, text field and radio groups. The second (mode 1)
 * takes a device list, two callbacks and a text. onShow installs ReportSubmitClickListener or
 * DeviceConfirmClickListener as the positive button's click handler and passes it those values
 * together with the dialog, the activity and submitAction.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final int mode;
    public final AlertDialog dialog;
    /**
     * checks, extra, option and text are typed Object because their meaning depends on mode;
     * onShow casts them back to the types the matching constructor stored.
     */
    public final Object checks;
    public final AccountOperationToken submitAction;
    public final WelraLioMainActivity activity;
    public final TextView messageView;
    public final Object extra;
    public final Object option;
    public final Object text;

    public DialogShowListener2(AlertDialog alertDialog, CheckBox checkBox, CheckBox secondCheckBox, EditText editText, RadioGroup radioGroup, RadioGroup secondRadioGroup, WelraLioMainActivity welraLioMainActivity, AccountOperationToken submitAction) {
        this.mode = 0;
        this.dialog = alertDialog;
        this.checks = checkBox;
        this.submitAction = submitAction;
        this.activity = welraLioMainActivity;
        this.messageView = editText;
        this.extra = secondCheckBox;
        this.option = radioGroup;
        this.text = secondRadioGroup;
    }

    public DialogShowListener2(AlertDialog alertDialog, List items, AccountOperationToken submitAction, WelraLioMainActivity welraLioMainActivity, Function0 action, TextView messageView, Function1 callback, String text) {
        this.mode = 1;
        this.dialog = alertDialog;
        this.checks = items;
        this.submitAction = submitAction;
        this.activity = welraLioMainActivity;
        this.extra = action;
        this.messageView = messageView;
        this.option = callback;
        this.text = text;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Object text = this.text;
        Object option = this.option;
        Object extra = this.extra;
        Object checks = this.checks;
        switch (this.mode) {
            case 0: {
                AlertDialog alertDialog = this.dialog;
                // -1 is DialogInterface.BUTTON_POSITIVE. AlertDialog creates its buttons only when
                // it is shown, which is why this wiring waits for onShow.
                View button = alertDialog.getButton(-1);
                button.setEnabled(false);
                ((CheckBox) checks).setOnCheckedChangeListener(new CheckToggleListener(button, 1));
                // A click listener set directly on the button replaces AlertDialog's automatic
                // dismissal, so the dialog stays open unless the new listener closes it.
                button.setOnClickListener(new ReportSubmitClickListener(alertDialog, (CheckBox) checks, (CheckBox) extra, (EditText) this.messageView, (RadioGroup) option, (RadioGroup) text, this.activity, this.submitAction));
                return;
            }
            default: {
                AlertDialog alertDialog = this.dialog;
                Button button = alertDialog.getButton(-1);
                Button negativeButton = alertDialog.getButton(-2);
                List list = (List) checks;
                // When there are no items, focus goes to the negative button (-2).
                if (list.isEmpty()) {
                    negativeButton.requestFocus();
                }
                button.setOnClickListener(new DeviceConfirmClickListener((Function0) extra, (Function1) option, alertDialog, button, negativeButton, this.messageView, this.activity, (String) text, list, this.submitAction));
                return;
            }
        }
    }
}
