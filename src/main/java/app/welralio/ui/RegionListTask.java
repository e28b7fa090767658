package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Applies a loaded region list (VpnTask mode 1) while that load is still the newest one for the
 * account and profile: the list, the end of loading and no error. kind 0 is the list of custom
 * apps, kind 1 that of a profile's manifest; both are applied alike.
 */
public final class RegionListTask implements Function0 {
    public final WelraLioMainActivity activity;
    public final List regions;
    public final int requestId;
    public final AccountOperationToken token;
    public final String profileId;
    public final int kind;

    public RegionListTask(WelraLioMainActivity activity, List regions, int requestId, AccountOperationToken token, String profileId, int kind) {
        this.activity = activity;
        this.regions = regions;
        this.requestId = requestId;
        this.token = token;
        this.profileId = profileId;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        if (WelraLioMainActivity.isCurrentSession(this.requestId, activity, this.token, this.profileId)) {
            SessionState state = activity.state;
            state.pendingList = this.regions;
            state.isBillingActive = Boolean.FALSE;
            state.lastErrorCode = null;
            activity.refreshScreen();
        }
        return Unit.INSTANCE;
    }
}
