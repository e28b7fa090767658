package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A region list load (VpnTask mode 1) failed: while it is still the newest load, loading ends and
 * the region sheet shows the error with its "Refresh countries" button. The list loaded before
 * stays.
 */
public final class ActivityTask implements Function0 {
    public final WelraLioMainActivity activity;
    public final int requestId;
    public final AccountOperationToken token;
    public final String profileId;

    public ActivityTask(int requestId, WelraLioMainActivity activity, AccountOperationToken token, String profileId) {
        this.requestId = requestId;
        this.activity = activity;
        this.token = token;
        this.profileId = profileId;
    }

    public ActivityTask(WelraLioMainActivity activity, int requestId, AccountOperationToken token, String profileId) {
        this(requestId, activity, token, profileId);
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        if (WelraLioMainActivity.isCurrentSession(this.requestId, activity, this.token, this.profileId)) {
            SessionState state = activity.state;
            state.isBillingActive = Boolean.FALSE;
            state.lastErrorCode = LocalizedStrings.pick("Couldn't load the connection countries.",
                    "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0441\u0442\u0440\u0430\u043d\u044b \u0434\u043b\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f.");
            activity.refreshScreen();
        }
        return Unit.INSTANCE;
    }
}
