package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A preferences save (PreferencesSaveTask) stopped because another account operation or account
 * came in between: while it is still the newest save, its busy state ends.
 */
public final class StaleOperationHandler implements Function0 {
    public final WelraLioMainActivity activity;
    public final long operationId;

    public StaleOperationHandler(WelraLioMainActivity activity, long operationId) {
        this.activity = activity;
        this.operationId = operationId;
    }

    @Override
    public final Object invoke() {
        if (this.operationId == this.activity.accountOperationCounter.get()) {
            this.activity.savingSettings = false;
            this.activity.refreshScreen();
        }
        return Unit.INSTANCE;
    }
}
