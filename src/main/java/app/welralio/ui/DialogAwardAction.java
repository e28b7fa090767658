/*
 * Wraps a deferred call to WelraLioMainActivity.processAwardResult as a no-argument Kotlin
 * function that carries the dialog, views, item list and operation token the call needs. The kind
 * decides how the payload supplies the call's first argument and its two string arguments. Kind 0
 * reads an award id from JSON, kind 1 computes the next offset from a JSON page, and other kinds
 * pass the payload string itself. Every branch returns Unit, and any throwable from the JSON reads
 * or the call passes out of invoke unchanged.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class DialogAwardAction implements Function0 {
    /**
     * Fixed at 2 by the first constructor and taken from the caller by the second; only 0 and 1
     * have their own branches.
     */
    public final int kind;
    public final String label;
    public final IntRef callback;
    public final TextView titleView;
    public final LinearLayout container;
    public final WelraLioMainActivity activity;
    public final AccountOperationToken listener;
    /**
     * Must be a JSONObject for kinds 0 and 1 and a String for every other kind; a mismatch makes
     * the cast in invoke throw ClassCastException.
     */
    public final Object payload;
    public final AlertDialog dialog;
    public final ArrayList items;

    public DialogAwardAction(String label, IntRef adapterState, TextView textView, LinearLayout linearLayout, WelraLioMainActivity welraLioMainActivity, AccountOperationToken accountOperationToken, String payload, AlertDialog alertDialog, ArrayList arrayList) {
        this.kind = 2;
        this.label = label;
        this.callback = adapterState;
        this.titleView = textView;
        this.container = linearLayout;
        this.activity = welraLioMainActivity;
        this.listener = accountOperationToken;
        this.payload = payload;
        this.dialog = alertDialog;
        this.items = arrayList;
    }

    public DialogAwardAction(JSONObject jsonObject, IntRef adapterState, TextView textView, LinearLayout linearLayout, WelraLioMainActivity welraLioMainActivity, AccountOperationToken accountOperationToken, String label, AlertDialog alertDialog, ArrayList arrayList, int kind) {
        this.kind = kind;
        this.payload = jsonObject;
        this.callback = adapterState;
        this.titleView = textView;
        this.container = linearLayout;
        this.activity = welraLioMainActivity;
        this.listener = accountOperationToken;
        this.label = label;
        this.dialog = alertDialog;
        this.items = arrayList;
    }

    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            Object value = this.payload;
            switch (this.kind) {
                case 0: {
                    AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                    // getString throws JSONException when "award_id" is absent, and that exception
                    // propagates out of invoke.
                    String awardId = ((JSONObject)value).getString("award_id");
                    WelraLioMainActivity.processAwardResult(0, this.callback, this.dialog, this.container, this.titleView, this.activity, this.label, awardId, this.items, this.listener);
                    return unit;
                }
                case 1: {
                    AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                    JSONObject page = (JSONObject)value;
                    // The first argument becomes the index just past this page, and no award id is
                    // passed: an offset of 20 with a 10-element "items" array gives 30.
                    int offset = page.getInt("offset");
                    WelraLioMainActivity.processAwardResult(page.getJSONArray("items").length() + offset, this.callback, this.dialog, this.container, this.titleView, this.activity, this.label, null, this.items, this.listener);
                    return unit;
                }
                default:
                    // Here the payload string takes the position that kinds 0 and 1 give to label,
                    // and label takes the position of the award id.
                    WelraLioMainActivity.processAwardResult(0, this.callback, this.dialog, this.container, this.titleView, this.activity, (String)value, this.label, this.items, this.listener);
                    return unit;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
