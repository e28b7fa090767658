package app.welralio.ui;

import app.android.control.EntitlementSnapshot;
import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * The access check found an active plan and no code to check: the entitlement and subscription it
 * loaded are applied.
 */
public final class ShowSubscriptionTask implements Function0 {
    public final WelraLioMainActivity activity;
    public final String code;
    public final long deadline;
    public final EntitlementSnapshot snapshot;
    public final JSONObject response;
    public final int kind;

    public ShowSubscriptionTask(WelraLioMainActivity activity, String code, long deadline, EntitlementSnapshot snapshot, JSONObject response, int kind) {
        this.activity = activity;
        this.code = code;
        this.deadline = deadline;
        this.snapshot = snapshot;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        activity.fetchInFlight = false;
        activity.entitlementsLoaded = true;
        if (this.snapshot == null || activity.applyEntitlement(this.snapshot)) {
            activity.applySubscriptionStatus(this.response, false);
            activity.applySubscriptionInfo(activity.currentPlanName(), this.response.optJSONObject("subscription"));
        }
        activity.refreshScreen();
        return Unit.INSTANCE;
    }
}
