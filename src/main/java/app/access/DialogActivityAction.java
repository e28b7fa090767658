package app.access;

import android.app.AlertDialog;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A dialog button's action on the activity, chosen by kind: 16 closes the award dialog and opens
 * the subscription screen (the current access).
 */
public final class DialogActivityAction implements Function0 {
    public final int kind;
    public final AlertDialog dialog;
    public final WelraLioMainActivity activity;

    public DialogActivityAction(int kind, AlertDialog dialog, WelraLioMainActivity activity) {
        this.kind = kind;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        this.dialog.dismiss();
        this.activity.resetToSubscriptionSettings();
        return Unit.INSTANCE;
    }
}
