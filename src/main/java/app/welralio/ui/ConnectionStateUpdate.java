/*
 * Deferred callback that applies the outcome of one connection request to the main activity and
 * returns Unit as a Kotlin Function0. A stale request does nothing. For the current request, a
 * reconnect hands the id and target to activity.isExpanded; any other outcome records enabled in
 * the state, clears connecting2, sets the stay-connected save error message and redraws the
 * screen.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConnectionStateUpdate implements Function0 {
    public final long requestId;
    public final WelraLioMainActivity activity;
    public final boolean reconnect;
    public final String target;
    public final boolean enabled;

    public ConnectionStateUpdate(long requestId, WelraLioMainActivity activity, boolean reconnect, String target, boolean enabled) {
        this.requestId = requestId;
        this.activity = activity;
        this.reconnect = reconnect;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        long requestId = this.requestId;
        WelraLioMainActivity activity = this.activity;
        boolean reconnect = this.reconnect;
        String target = this.target;
        boolean enabled = this.enabled;
        // Only the latest request may update the state.
        if (requestId == activity.bytesInCounter.get()) {
            if (reconnect) {
                activity.isExpanded(requestId, target, false, false, false);
            } else {
                // target is read only on the reconnect path and enabled only on this one.
                activity.state.isCompleted = enabled;
                activity.connecting2 = false;
                SessionState state = activity.state;
                VpnMessages2 messages = VpnMessages2.instance;
                state.setDeviceLocale(VpnMessages2.stayConnectedSaveError());
                activity.refreshScreen();
            }
        }
        return Unit.INSTANCE;
    }
}
