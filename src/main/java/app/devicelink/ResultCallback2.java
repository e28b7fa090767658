/*
 * Receives an ActivityActionTask result and feeds it to the state machine through the controller's
 * refreshFromSource, wrapped in an EventHandler that carries the originating event. Kind 0 clears
 * tokenSignal and pairs with EventHandler kind 1, which expects a ClientNonceRequest. Any other
 * kind clears telegramSignal and pairs with EventHandler kind 0, which expects a
 * ClientNonceSession.
 */
package app.devicelink;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ResultCallback2 implements Function1 {
    public final int kind;
    public final DeviceLinkController owner;
    public final DeviceLinkEvent step;

    public ResultCallback2(DeviceLinkController deviceLinkController, DeviceLinkEvent deviceLinkEvent, int i) {
        this.kind = i;
        this.owner = deviceLinkController;
        this.step = deviceLinkEvent;
    }

    public ResultCallback2(DeviceLinkController deviceLinkController, Effect effect, int i) {
        // The Effect is cast to DeviceLinkEvent. Its concrete type must also match what the chosen
        // kind's EventHandler casts it to, or invoke fails later.
        this(deviceLinkController, (DeviceLinkEvent) effect, i);
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ActivityActionTask activityActionTask = (ActivityActionTask) obj;
                Intrinsics.checkNotNullParameter(activityActionTask, "result");
                DeviceLinkController deviceLinkController = this.owner;
                // The signal is cleared before refreshFromSource runs, so anything reached from
                // that call already sees it as null.
                deviceLinkController.tokenSignal = null;
                DeviceLinkController.refreshFromSource(deviceLinkController, new EventHandler(this.step, activityActionTask, 1));
                return Unit.INSTANCE;
            default:
                ActivityActionTask activityActionTask2 = (ActivityActionTask) obj;
                Intrinsics.checkNotNullParameter(activityActionTask2, "result");
                DeviceLinkController deviceLinkController2 = this.owner;
                deviceLinkController2.telegramSignal = null;
                DeviceLinkController.refreshFromSource(deviceLinkController2, new EventHandler(this.step, activityActionTask2, 0));
                return Unit.INSTANCE;
        }
    }
}
