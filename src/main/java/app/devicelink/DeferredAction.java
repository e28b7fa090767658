/*
 * Packs three unrelated deferred jobs into one Function0, chosen by the kind each constructor
 * fixes. Kind 0 loads the account's device sessions and dispatches them to the controller's host.
 * Kind 1 applies a VPN config unless a newer recovery has begun. Kind 2 clears the activity's
 * pending session-end record when it still matches. Owner and value are stored as Object and cast
 * back in invoke according to kind, so each kind works only with the constructor that sets it.
 */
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
import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DeferredAction implements Function0 {
    /**
     * For kind 0 this is handed on to MainActivityTask unchanged. For kind 2 it must equal the
     * first element of the pending pair before anything is cleared.
     */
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

    public DeferredAction(int i, WelraLioVpnService welraLioVpnService, Pair pair) {
        this.kind = 1;
        this.index = i;
        this.owner = welraLioVpnService;
        this.value = pair;
    }

    @Override
    public final Object invoke() {
        Object failure;
        switch (this.kind) {
            case 0:
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.owner;
                try {
                    Regex regex = DeviceAuthJson.sessionIdPattern;
                    // Any throw from the session listing or from parsing is caught and turned into
                    // a Result.Failure. The next line turns that into a null list, so the task is
                    // still dispatched when loading fails.
                    failure = DeviceAuthJson.parseSessions(DeviceAuthApi.listDeviceSessions(deviceLinkController.host.authToken()));
                } catch (Throwable th) {
                    failure = MessagingHelpers.toFailure(th);
                }
                List list = failure instanceof Result.Failure ? null : (List) failure;
                deviceLinkController.host.dispatch((AccountOperationToken) this.value, new MainActivityTask(deviceLinkController, (AccountOperationToken) this.value, this.index, list, 0));
                return Unit.INSTANCE;
            case 1:
                int i = this.index;
                WelraLioVpnService welraLioVpnService = (WelraLioVpnService) this.owner;
                Pair pair = (Pair) this.value;
                // index is the recovery generation captured when this action was created. A newer
                // recovery makes this return false without applying the config.
                return i == welraLioVpnService.recoveryGeneration && welraLioVpnService.applyConfig((JSONObject) pair.getFirst());
            default:
                TaskRunner taskRunner = ((WelraLioMainActivity) this.owner).attemptHolder;
                taskRunner.getClass();
                String str = (String) this.value;
                Intrinsics.checkNotNullParameter(str, "sessionID");
                // payload holds a pair of an attempt number and a SessionEndTracker. It is cleared
                // only when both the number equals index and the tracker's session id equals the
                // captured one, so a record for a newer attempt or another session is kept.
                Pair pending = (Pair) taskRunner.payload;
                if (pending != null && ((Number) pending.getFirst()).intValue() == this.index && Intrinsics.areEqual(((SessionEndTracker) pending.getSecond()).sessionId, str)) {
                    taskRunner.payload = null;
                }
                return Unit.INSTANCE;
        }
    }
}
