package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The outcome of a preferences save (PreferencesSaveTask): the account's and the device's part.
 * Only the newest save ends the busy state; a part that was not saved is reported on the status
 * line.
 */
public final class PreferencesUpdateCallback implements Function0 {
    public final long operationId;
    public final WelraLioMainActivity activity;
    public final boolean accountSaved;
    public final boolean deviceSaved;

    public PreferencesUpdateCallback(long operationId, WelraLioMainActivity activity, boolean accountSaved, boolean deviceSaved) {
        this.operationId = operationId;
        this.activity = activity;
        this.accountSaved = accountSaved;
        this.deviceSaved = deviceSaved;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        if (this.operationId != activity.accountOperationCounter.get()) {
            return Unit.INSTANCE;
        }
        activity.savingSettings = false;
        if (!this.accountSaved || !this.deviceSaved) {
            activity.state.setStatusMessage(VpnMessages2.localize("Couldn't save the settings. Try again.",
                    "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437."));
        }
        activity.refreshScreen();
        return Unit.INSTANCE;
    }
}
