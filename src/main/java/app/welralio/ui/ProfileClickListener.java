/*
 * Click listener for the invoice paging buttons in a dialog. It reads the current page from
 * pageRef, computes the offset of the neighbouring page, and calls loadInvoicePage with that
 * offset along with the activation state, page reference, dialog, container, scroll view, activity
 * and token it holds.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class ProfileClickListener implements View.OnClickListener {
    // 0 loads the next invoice page, anything else the previous one.
    public final int kind;
    /**
     * Holds the AndroidInvoicePage currently shown; it must be set before any click, since both
     * branches read it without a check.
     */
    public final ObjectRef pageRef;
    public final BooleanRef activationState;
    public final AccountOperationToken token;
    public final WelraLioMainActivity activity;
    public final LinearLayout container;
    public final ScrollView scrollView;
    public final AlertDialog dialog;

    public ProfileClickListener(int kind, BooleanRef activationState, ObjectRef pageRef, AlertDialog alertDialog, LinearLayout linearLayout, ScrollView scrollView, WelraLioMainActivity welraLioMainActivity, AccountOperationToken accountOperationToken) {
        this.kind = kind;
        this.pageRef = pageRef;
        this.activationState = activationState;
        this.token = accountOperationToken;
        this.activity = welraLioMainActivity;
        this.container = linearLayout;
        this.scrollView = scrollView;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                AndroidInvoicePage page = (AndroidInvoicePage) this.pageRef.element;
                // The next page starts right after the invoices shown. For example, offset 50 with
                // 50 invoices gives 100.
                int nextOffset = page.offset + ((List) page.invoices).size();
                WelraLioMainActivity.loadInvoicePage(nextOffset, this.activationState, this.pageRef, this.dialog, this.container, this.scrollView, this.activity, this.token);
                return;
            default:
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                // Steps back a fixed 50 and clamps at 0. For example, offset 30 gives 0.
                int previousOffset = ((AndroidInvoicePage) this.pageRef.element).offset - 50;
                if (previousOffset < 0) {
                    previousOffset = 0;
                }
                WelraLioMainActivity.loadInvoicePage(previousOffset, this.activationState, this.pageRef, this.dialog, this.container, this.scrollView, this.activity, this.token);
                return;
        }
    }
}
