/*
 * One DialogInterface click listener serves four kinds of dialog. The kind value also fixes how
 * target, payload and callback are cast in onClick. Kinds 1 and 2 act only while the account token
 * captured at creation still equals activity.currentAccount(), so clicks on a dialog opened for
 * another account do nothing. Kind 0 passes two strings to confirmDialog. Any other kind treats
 * the click index as a position in a region list and stores the chosen id.
 */
package app.welralio.ui;

import android.content.DialogInterface;

import app.api.DispatchTask;
import app.welralio.android.WelraLioMainActivity;
import app.tunnel.vpn.SettingsStore;

import java.io.Serializable;
import java.util.ArrayList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object callback;

    /**
     * Callers must pass objects that match the casts onClick makes for the given kind, or the
     * click throws ClassCastException.
     */
    public DialogClickHandler(final Object target, final Serializable payload, final Serializable callback, final int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
    }

    public DialogClickHandler(final AccountOperationToken accountOwner, final WelraLioMainActivity activity, final Function1 valueHandler) {
        super();
        this.kind = 1;
        this.payload = accountOwner;
        this.target = activity;
        this.callback = valueHandler;
    }

    /**
     * Unlike the kind 1 constructor, this one puts the token in callback and the text in payload,
     * and onClick reads them from those slots.
     */
    public DialogClickHandler(final AccountOperationToken accountOwner, final WelraLioMainActivity activity, final String text) {
        super();
        this.kind = 2;
        this.callback = accountOwner;
        this.target = activity;
        this.payload = text;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final Object callback = this.callback;
        final Object target = this.target;
        final Object payload = this.payload;
        switch (this.kind) {
            default: {
                // The click index n is used as the list position, and the id is stored in
                // SettingsStore before the DispatchTask is invoked.
                final String value = ((OrbitRegionPresentation) ((ArrayList) payload).get(n)).id;
                ((SettingsStore) target).selectedId = value;
                ((DispatchTask) callback).invoke();
                return;
            }
            case 2: {
                final WelraLioMainActivity activity = (WelraLioMainActivity) target;
                final AccountOperationToken currentAccount = activity.currentAccount();
                if (Intrinsics.areEqual((AccountOperationToken) callback, currentAccount)) {
                    activity.applyDialogInput((String) payload, false, true);
                }
                return;
            }
            case 1: {
                // The dialog is dismissed before the account check, so it closes even when the
                // callback is skipped.
                dialogInterface.dismiss();
                final AccountOperationToken currentAccount2 = ((WelraLioMainActivity) target).currentAccount();
                if (Intrinsics.areEqual((AccountOperationToken) payload, currentAccount2)) {
                    ((Function1) callback).invoke(Integer.valueOf(n));
                }
                return;
            }
            case 0: {
                ((WelraLioMainActivity) target).confirmDialog((String) payload, (String) callback);
                return;
            }
        }
    }
}
