package app.devicelink;

import app.android.control.SessionEndTracker;
import app.android.control.TaskRunner;
import app.api.DeviceAuthApi;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.AccountOperationToken;
import app.log.MessagingHelpers;

import java.util.List;

import org.json.JSONObject;

/**
 * The constructor picks the kind. Kind 0 lists device sessions and dispatches them, kind 1 applies
 * a VPN config for the current attempt only, and kind 2 clears a matching pending session end.
 */
public final class DeferredAction implements H2.a_2 {
    public final int index;
    public final int kind;
    public final Object owner;
    public final Object value;

    public DeferredAction(DeviceLinkController deviceLinkController, AccountOperationToken accountOperationToken, int i) {
        this.kind = 0;
        this.owner = deviceLinkController;
        this.value = accountOperationToken;
        this.index = i;
    }

    public DeferredAction(int i, WelraLioMainActivity welraLioMainActivity, String str) {
        this.kind = 2;
        this.owner = welraLioMainActivity;
        this.index = i;
        this.value = str;
    }

    public DeferredAction(int i, WelraLioVpnService welraLioVpnService, t2.d_2 pair) {
        this.kind = 1;
        this.index = i;
        this.owner = welraLioVpnService;
        this.value = pair;
    }

    @Override
    public final Object a() {
        Object failure;
        switch (this.kind) {
            case 0:
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.owner;
                try {
                    P2.h_2 regex = DeviceAuthJson.sessionIdPattern;
                    // Any throwable becomes a failure value instead of propagating.
                    failure = DeviceAuthJson.parseSessions(DeviceAuthApi.listDeviceSessions(deviceLinkController.host.authToken()));
                } catch (Throwable th) {
                    failure = MessagingHelpers.toFailure(th);
                }
                // A failure turns into a null list, so MainActivityTask receives null rather than
                // an exception.
                List list = failure instanceof t2.e_2 ? null : (List) failure;
                deviceLinkController.host.dispatch((AccountOperationToken) this.value, new MainActivityTask(deviceLinkController, (AccountOperationToken) this.value, this.index, list, 0));
                return t2.j_2.a;
            case 1:
                int i = this.index;
                WelraLioVpnService welraLioVpnService = (WelraLioVpnService) this.owner;
                t2.d_2 pair = (t2.d_2) this.value;
                // index is the attempt id captured when this action was created. A newer attempt
                // makes this return false without applying the config.
                return i == welraLioVpnService.attemptId && welraLioVpnService.applyConfig((JSONObject) pair.e);
            default:
                TaskRunner taskRunner = ((WelraLioMainActivity) this.owner).attemptHolder;
                taskRunner.getClass();
                String str = (String) this.value;
                I2.i_2.e(str, "sessionID");
                t2.d_2 pending = (t2.d_2) taskRunner.payload;
                // The payload is cleared only when both the attempt index and the session ID
                // match, so a payload replaced by a later attempt survives.
                if (pending != null && ((Number) pending.e).intValue() == this.index && I2.i_2.a(((SessionEndTracker) pending.f).sessionId, str)) {
                    taskRunner.payload = null;
                }
                return t2.j_2.a;
        }
    }
}
