/*
 * Drops references to a dialog once it closes, chosen by kind. Kind 0 clears the controller's
 * open-request dialog. Any other kind removes an update dialog from the activity's open dialogs
 * and clears the activity's tracked update fields.
 */
package app.devicelink;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.welralio.android.WelraLioMainActivity;
import app.update.UpdateDialog;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object owner;
    public final Object step;

    public DismissListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.step = obj2;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.owner;
                // This is an identity comparison, so a newer dialog that has replaced this one
                // stays recorded. Only the dismissed dialog's own reference is cleared.
                if (deviceLinkController.openRequestDialog == ((AlertDialog) this.step)) {
                    deviceLinkController.openRequestDialog = null;
                }
                break;
            default:
                WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.owner;
                welraLioMainActivity.openDialogs.remove(((UpdateDialog) this.step).dialog);
                if (welraLioMainActivity.deviceTypeLabel == ((UpdateDialog) this.step)) {
                    welraLioMainActivity.deviceTypeLabel = null;
                }
                // Unlike deviceTypeLabel, this is cleared whether or not the dismissed dialog is
                // still the tracked one.
                welraLioMainActivity.activeUpdateId = null;
                break;
        }
    }
}
