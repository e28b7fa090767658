/*
 * Finishes setting up an AlertDialog once it is shown: it fills the dialog's container through
 * populateDialog and then attaches ProfileClickListener instances, in modes 0 and 1, to the
 * positive and neutral buttons. The work is done in onShow because AlertDialog.getButton returns
 * the buttons only after the dialog has been created. Setting a View listener on these buttons
 * directly replaces the dialog's default handling, so a click on them does not dismiss the dialog
 * unless the listener itself does so.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Ref;

public final class DialogShowListener3 implements DialogInterface.OnShowListener {
    public final WelraLioMainActivity activity;
    public final AccountOperationToken token;
    public final AlertDialog dialog;
    /**
     * Mutable holder shared, as the same Ref instance, with populateDialog and both button
     * listeners, so a change made by one is seen by the others.
     */
    public final Ref.BooleanRef sectionA;
    public final LinearLayout container;
    public final ScrollView scrollView;
    /**
     * Shared in the same way as sectionA.
     */
    public final Ref.ObjectRef sectionB;

    public DialogShowListener3(AlertDialog alertDialog, LinearLayout linearLayout, WelraLioMainActivity welraLioMainActivity, Ref.BooleanRef activationState, Ref.ObjectRef objectRef, ScrollView scrollView, AccountOperationToken accountOperationToken) {
        this.dialog = alertDialog;
        this.container = linearLayout;
        this.activity = welraLioMainActivity;
        this.sectionA = activationState;
        this.sectionB = objectRef;
        this.scrollView = scrollView;
        this.token = accountOperationToken;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        final LinearLayout linearLayout = container;
        final Ref.BooleanRef activationState = sectionA;
        final Ref.ObjectRef objectRef = sectionB;
        final ScrollView scrollView = this.scrollView;
        final WelraLioMainActivity welraLioMainActivity = activity;
        final AlertDialog alertDialog = dialog;
        WelraLioMainActivity.populateDialog(linearLayout, welraLioMainActivity, activationState, objectRef, scrollView, alertDialog, null);
        // -1 is DialogInterface.BUTTON_POSITIVE and -3 below is BUTTON_NEUTRAL; the two listeners
        // share every argument and differ only in their mode.
        alertDialog.getButton(-1).setOnClickListener(new ProfileClickListener(0, activationState, objectRef, alertDialog, linearLayout, scrollView, welraLioMainActivity, token));
        alertDialog.getButton(-3).setOnClickListener(new ProfileClickListener(1, activationState, objectRef, alertDialog, linearLayout, scrollView, welraLioMainActivity, token));
    }
}
