/*
 * A two-mode Function0 task that does account work and reports back through postOnMain. Mode 0
 * revokes a credential when a redeem code is present and then disconnects the server session. If
 * the disconnect returns true and a message exists, it posts a DeferredAction. In either outcome
 * it drops the code from the stats store. Any other mode fetches and parses one invoice page,
 * wraps it with the invoice dialog views in a VpnCallable, and hands that to runAccountOperation.
 * The constructor that was used fixes the mode and decides how invoke casts the loosely typed
 * fields.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.android.control.AuthSession;
import app.android.control.SessionEndTracker;
import app.api.BillingApi;
import app.billing.VpnCallable;
import app.devicelink.DeferredAction;
import app.welralio.android.WelraLioMainActivity;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.ResultKt;

/**
 * Each Object or Serializable field holds a different argument depending on the constructor, so a
 * field's type is only known once mode is known.
 */
public final class AccountSwitchTask implements Function0 {
    public final int mode;
    public final WelraLioMainActivity activity;
    public final Object token;
    public final int requestId;
    /**
     * Holds the invoice AlertDialog in mode 1 and the snapshot string in mode 0.
     */
    public final Object dialog;
    public final Serializable payload;
    public final Serializable extra;
    /**
     * Holds the invoice LinearLayout in mode 1 and the AuthSession in mode 0.
     */
    public final Object layoutHolder;
    /**
     * Holds the invoice ScrollView in mode 1 and the SessionEndTracker in mode 0.
     */
    public final Object scrollView;

    /**
     * Mode 1 loads a page of invoices into the invoices dialog. The token must be an
     * AccountOperationToken, because a() casts it and reads sequence and accountId.
     */
    public AccountSwitchTask(int requestId, Ref.BooleanRef loading, Ref.ObjectRef pageRef, AlertDialog invoiceDialog, LinearLayout invoiceContainer, ScrollView invoiceScrollView, WelraLioMainActivity activity, AccountOperationToken token) {
        this.mode = 1;
        this.activity = activity;
        this.token = token;
        this.requestId = requestId;
        this.dialog = invoiceDialog;
        this.payload = loading;
        this.extra = pageRef;
        this.layoutHolder = invoiceContainer;
        this.scrollView = invoiceScrollView;
    }

    /**
     * The SessionEndTracker parameter named renewalRequestId is stored in scrollView, and snapshot
     * is stored in dialog; invoke casts them back in that pairing.
     */
    public AccountSwitchTask(String redeemCode, WelraLioMainActivity activity, AuthSession authSession, String snapshot, String message, String renewalCommand, int requestId, SessionEndTracker renewalRequestId) {
        this.mode = 0;
        this.token = redeemCode;
        this.activity = activity;
        this.layoutHolder = authSession;
        this.dialog = snapshot;
        this.payload = message;
        this.extra = renewalCommand;
        this.requestId = requestId;
        this.scrollView = renewalRequestId;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object tokenValue = this.token;
        Object dialogValue = this.dialog;
        Object scrollValue = this.scrollView;
        Object layoutValue = this.layoutHolder;
        Serializable extraValue = this.extra;
        Serializable payloadValue = this.payload;
        int requestId = this.requestId;
        // Any mode other than 0 takes the invoice path.
        switch (this.mode) {
            case 0:
                String message = (String) payloadValue;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                SessionEndTracker sessionEndTracker = (SessionEndTracker) scrollValue;
                String renewalCommand = (String) extraValue;
                String redeemCode = (String) tokenValue;
                WelraLioMainActivity welraLioMainActivity = this.activity;
                AuthSession authSession = (AuthSession) layoutValue;
                String snapshot = (String) dialogValue;
                try {
                    // Without a redeem code there is nothing to revoke and nothing to remove from
                    // the stats store.
                    if (redeemCode != null) {
                        // A failed revoke is handed to ResultKt.createFailure and the flow goes on, so the
                        // disconnect below still runs.
                        try {
                            BillingApi.revokeCredential(welraLioMainActivity.getDependencies().billingApi, redeemCode, renewalCommand, null, authSession, snapshot, 4);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                    }
                    // A null message suppresses the DeferredAction even when the disconnect
                    // succeeds.
                    if (WelraLioMainActivity.disconnectServerSession(welraLioMainActivity, authSession, snapshot, message, renewalCommand, requestId, null, null, sessionEndTracker, 96) && message != null) {
                        welraLioMainActivity.postOnMain(new DeferredAction(requestId, welraLioMainActivity, message));
                    }
                    // The same removal is repeated in the catch block, so the entry is dropped
                    // whether the disconnect succeeds or throws.
                    if (redeemCode != null) {
                        welraLioMainActivity.getStatsStore().remove(redeemCode);
                    }
                    return unit;
                } catch (Exception e) {
                    if (redeemCode != null) {
                        welraLioMainActivity.getStatsStore().remove(redeemCode);
                    }
                    welraLioMainActivity.postOnMain(new MainActivityAction(welraLioMainActivity, 6));
                    return unit;
                }
            default:
                WelraLioMainActivity mainActivity = this.activity;
                AtomicLong requestCounter = WelraLioMainActivity.nextRequestId;
                Object invoicePage;
                // A load or parse failure is not rethrown. The value from ResultKt.createFailure replaces the page,
                // so VpnCallable always receives something in the page slot.
                try {
                    invoicePage = ResponseParsers.parseInvoicePage(BillingApi.listInvoices(mainActivity.getDependencies().billingApi, requestId, 1), requestId);
                } catch (Throwable th) {
                    invoicePage = ResultKt.createFailure(th);
                }
                VpnCallable vpnCallable = new VpnCallable((AlertDialog) dialogValue, (Ref.BooleanRef) payloadValue, invoicePage, (Ref.ObjectRef) extraValue, (LinearLayout) layoutValue, mainActivity, (ScrollView) scrollValue, 1);
                AccountOperationToken operationToken = (AccountOperationToken) tokenValue;
                // getClass() throws NullPointerException here if mainActivity is null, before the
                // token fields are read.
                mainActivity.getClass();
                mainActivity.runAccountOperation(operationToken.sequence, operationToken.accountId, vpnCallable);
                return unit;
        }
    }
}
