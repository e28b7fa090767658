/*
 * Packages a device dialog render as a deferred no-argument callback. The constructor only stores
 * its ten arguments. invoke forwards them unchanged to WelraLioMainActivity.renderDeviceDialog and
 * returns Unit, so the render can be handed around and run later.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

public final class DeviceDialogRefreshTask implements Function0 {
    public final String label;
    public final int count;
    public final Ref.IntRef adapterState;
    public final TextView statusView;
    public final LinearLayout container;
    public final WelraLioMainActivity activity;
    public final AccountOperationToken target;
    public final String selectedId;
    public final AlertDialog dialog;
    public final ArrayList items;

    /**
     * Fields take the constructor arguments by position, not by name: selectedSessionId lands in
     * label and tenantID lands in selectedId.
     */
    public DeviceDialogRefreshTask(int index, Ref.IntRef token, AlertDialog dialog, LinearLayout container, TextView errorView, WelraLioMainActivity av, String selectedSessionId, String tenantID, ArrayList pendingDeviceId, AccountOperationToken destinationChatId) {
        this.label = selectedSessionId;
        this.count = index;
        this.adapterState = token;
        this.statusView = errorView;
        this.container = container;
        this.activity = av;
        this.target = destinationChatId;
        this.selectedId = tenantID;
        this.dialog = dialog;
        this.items = pendingDeviceId;
    }

    @Override
    public final Object invoke() {
        AccountOperationToken target = this.target;
        String selectedId = this.selectedId;
        AlertDialog alertDialog = this.dialog;
        ArrayList devices = this.items;
        String pendingDeviceId = this.label;
        TextView errorView = this.statusView;
        LinearLayout container = this.container;
        WelraLioMainActivity av = this.activity;
        // The argument order here differs from the constructor's: selectedId (the constructor's
        // eighth argument) is passed before label (its seventh), so a change to either signature
        // means checking both positions.
        WelraLioMainActivity.renderDeviceDialog(this.count, this.adapterState, alertDialog, container, errorView, av, selectedId, pendingDeviceId, devices, target);
        return Unit.INSTANCE;
    }
}
