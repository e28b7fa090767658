/*
 * Keeps the award dialog's views, tenant, token and list as captured at creation, and on each
 * invoke passes them to WelraLioMainActivity.processAwardResult with a fixed 0 and null.
 */
package app.android.control;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * "All history" in the award dialog: loads the first page of the award list in place of the one
 * award shown.
 */
public final class ShowAllAwardsAction implements Function0 {
    /**
     * A shared Ref.IntRef rather than an int, so invoke reads the counter's value at call time,
     * not at construction.
     */
    public final Ref.IntRef generation;
    public final TextView status;
    public final LinearLayout container;
    public final WelraLioMainActivity activity;
    public final AccountOperationToken token;
    public final String tenantId;
    public final AlertDialog dialog;
    /**
     * Stored by reference, not copied.
     */
    public final ArrayList items;

    public ShowAllAwardsAction(Ref.IntRef generation, TextView status, LinearLayout container, WelraLioMainActivity activity, AccountOperationToken token, String tenantId, AlertDialog dialog, ArrayList items) {
        this.generation = generation;
        this.status = status;
        this.container = container;
        this.activity = activity;
        this.token = token;
        this.tenantId = tenantId;
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        // Only generation and items can differ between calls, since the other arguments are fixed.
        WelraLioMainActivity.processAwardResult(0, this.generation, this.dialog, this.container, this.status, this.activity, this.tenantId, null, this.items, this.token);
        // Function0 must return an Object, so Unit stands for no value.
        return Unit.INSTANCE;
    }
}
