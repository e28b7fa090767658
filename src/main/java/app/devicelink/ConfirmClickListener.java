/*
 * Restarts the device link when the dialog's positive button is clicked, but only if the click
 * comes before deadlineMillis and the host's current token is still the one captured when the
 * listener was built. A late click or a changed account is ignored.
 */
package app.devicelink;

import android.content.DialogInterface;
import android.os.SystemClock;

import app.welralio.ui.AccountOperationToken;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final long deadlineMillis;
    public final AccountOperationToken credential;
    public final DeviceLinkController owner;
    public final LinkHandle onConfirmed;

    public ConfirmClickListener(long j, AccountOperationToken accountOperationToken, DeviceLinkController deviceLinkController, LinkHandle linkHandle) {
        this.deadlineMillis = j;
        this.credential = accountOperationToken;
        this.owner = deviceLinkController;
        this.onConfirmed = linkHandle;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        long j = this.deadlineMillis;
        DeviceLinkController deviceLinkController = this.owner;
        // Elapsed realtime keeps counting through sleep and is unaffected by wall-clock changes. A
        // passed deadline or a token mismatch returns without touching the controller.
        if (SystemClock.elapsedRealtime() >= j || !Intrinsics.areEqual(this.credential, deviceLinkController.host.currentToken())) {
            return;
        }
        deviceLinkController.clearAndReset();
        deviceLinkController.startLink(this.onConfirmed);
    }
}
