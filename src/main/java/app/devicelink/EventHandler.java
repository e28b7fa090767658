/*
 * Turns a finished provider action into a call to SessionStateMachine.onResult, taking the
 * revision from the event that started it. Kind 0 reads the event as a ClientNonceSession and any
 * other kind as a ClientNonceRequest. Because the event's generation is passed as the revision,
 * onResult drops the result if the session has since moved on.
 */
package app.devicelink;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EventHandler implements Function1 {
    public final int kind;
    public final DeviceLinkEvent step;
    public final ActivityActionTask result;

    public EventHandler(DeviceLinkEvent deviceLinkEvent, ActivityActionTask activityActionTask, int i) {
        this.kind = i;
        this.step = deviceLinkEvent;
        this.result = activityActionTask;
    }

    @Override
    public final Object invoke(Object obj) {
        SessionStateMachine sessionStateMachine = (SessionStateMachine) obj;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(sessionStateMachine, "$this$act");
                return sessionStateMachine.onResult(((ClientNonceSession) this.step).generation, this.result);
            default:
                Intrinsics.checkNotNullParameter(sessionStateMachine, "$this$act");
                return sessionStateMachine.onResult(((ClientNonceRequest) this.step).generation, this.result);
        }
    }
}
