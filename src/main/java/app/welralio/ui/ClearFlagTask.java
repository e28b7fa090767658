/*
 * Deferred task that passes Boolean.FALSE to a MainActivityCallback2 and returns Unit.INSTANCE.
 */
package app.welralio.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearFlagTask implements Function0 {
    public final int action;
    public final MainActivityCallback2 callback;

    public ClearFlagTask(MainActivityCallback2 callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // Action 0 and every other value take the same step, so the action number does not change
        // what the callback receives.
        switch (this.action) {
            case 0:
                Boolean value = Boolean.FALSE;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            default:
                Boolean otherValue = Boolean.FALSE;
                this.callback.invoke(otherValue);
                return Unit.INSTANCE;
        }
    }
}
