/*
 * Bundles five small controller callbacks behind one Function1, chosen by kind. Kind 0 is a
 * state-machine step that may schedule a resend. Kind 1 styles a label TextView. Kinds 2 and 3
 * store a string in the controller's pendingCode and lastHint. Any other kind starts a link based
 * on an integer choice.
 */
package app.devicelink;

import android.widget.TextView;

import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class UiUpdater implements Function1 {
    public final int kind;
    public final DeviceLinkController owner;

    public UiUpdater(DeviceLinkController deviceLinkController, int i) {
        this.kind = i;
        this.owner = deviceLinkController;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                SessionStateMachine sessionStateMachine = (SessionStateMachine) obj;
                Intrinsics.checkNotNullParameter(sessionStateMachine, "$this$act");
                // timeoutAt holds a revision captured by the controller. If it no longer equals
                // the machine's revision, the session has moved on and an empty list is returned.
                long timeoutAt = this.owner.timeoutAt;
                long revision = sessionStateMachine.revision;
                List list = EmptyList.INSTANCE;
                if (timeoutAt == revision) {
                    State state = sessionStateMachine.state;
                    ApprovedState approvedState = state instanceof ApprovedState ? (ApprovedState) state : null;
                    // Only an approved session that is not withdrawing is considered. With polling
                    // off, deferred records the missed resend instead, as scheduleRetry does.
                    if (approvedState != null && !approvedState.withdrawing) {
                        if (!sessionStateMachine.polling) {
                            sessionStateMachine.deferred = true;
                        } else {
                            list = sessionStateMachine.maybeResend();
                        }
                    }
                }
                return list;
            }
            case 1: {
                TextView textView = (TextView) obj;
                Intrinsics.checkNotNullParameter(textView, "label");
                textView.setTextSize(13.0f);
                textView.setTextColor(-1447442);
                // 16 dp of padding on the left and right, converted to pixels through the
                // controller's strings helper; none at top and bottom.
                textView.setPadding(this.owner.strings().dpToPx(16), 0, this.owner.strings().dpToPx(16), 0);
                return Unit.INSTANCE;
            }
            case 2: {
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "it");
                this.owner.pendingCode = str;
                return Unit.INSTANCE;
            }
            case 3: {
                String str2 = (String) obj;
                Intrinsics.checkNotNullParameter(str2, "it");
                this.owner.lastHint = str2;
                return Unit.INSTANCE;
            }
            default: {
                int iIntValue = ((Integer) obj).intValue();
                // Choice 0 starts a device link; any other value calls startLinkAs(false).
                if (iIntValue == 0) {
                    this.owner.startDeviceLink();
                } else {
                    this.owner.startLinkAs(false);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
