/*
 * Runnable that resumes a connection for one session when it runs, provided the activity is still
 * resumed, the session still matches and connecting is allowed and not busy. It may first
 * broadcast for the session when no tunnel is active, then starts the connection with the stored
 * settings.
 */
package app.welralio.ui;

import app.billing.VpnIntents;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ReconnectTask implements Runnable {
    public final WelraLioMainActivity activity;
    public final String sessionId;
    public final JSONObject settings;
    public final JSONObject fallbackSettings;
    public final boolean replace;

    public ReconnectTask(WelraLioMainActivity welraLioMainActivity, String string, JSONObject jSONObject, JSONObject jSONObject2, boolean bl) {
        this.activity = welraLioMainActivity;
        this.sessionId = string;
        this.settings = jSONObject;
        this.fallbackSettings = jSONObject2;
        this.replace = bl;
    }

    public final void run() {
        WelraLioMainActivity welraLioMainActivity = this.activity;
        // The pending app state is cleared every time, even when the checks below stop the
        // reconnect.
        welraLioMainActivity.appState = null;
        if (welraLioMainActivity.resumed) {
            SessionState sessionState = welraLioMainActivity.state;
            // The task does nothing unless the activity's current user is still this session and
            // the state allows connecting and is not busy.
            if (Intrinsics.areEqual(sessionState.userId, this.sessionId) && sessionState.isConnectAllowed && !sessionState.isBusy) {
                if ((sessionState.username != null || sessionState.evidenceState == TunnelState.LOCAL_EGRESS_DURING_VERIFICATION_OUTAGE) && !welraLioMainActivity.isTunnelActive(this.sessionId)) {
                    // The broadcast goes out only when there is a username or the verification
                    // outage state, and no tunnel is active for this session.
                    VpnIntents.sendSessionBroadcast(welraLioMainActivity, this.sessionId, false);
                }
                JSONObject fallback = this.fallbackSettings;
                // When no fallback was given, the activity's current config JSON is used instead.
                JSONObject object = fallback == null ? welraLioMainActivity.configJson : fallback;
                welraLioMainActivity.startConnection(this.sessionId, this.settings, object, this.replace);
            }
        }
    }
}
