package app.access;

import app.devicelink.DeviceAuthJson;
import app.devicelink.DeviceLinkController;
import app.devicelink.DeviceLinkRevocation;
import app.devicelink.DeviceLinkSession;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callbacks of the session dialogs, chosen by kind. Kind 6 takes the server's answer
 * to revoking a device-link session: a revoked session is marked for this visit of the devices
 * screen, and the list is loaded again.
 */
public final class SessionCallback implements Function1 {
    public final int kind;
    public final Object owner;
    public final Object target;

    public SessionCallback(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke(Object result) {
        switch (this.kind) {
            case 6: {
                DeviceLinkController controller = (DeviceLinkController) this.owner;
                DeviceLinkRevocation revocation = DeviceAuthJson.parseSessionStatus((JSONObject) result);
                if (revocation.authRevoked) {
                    controller.revokedThisVisit.add(((DeviceLinkSession) this.target).authSessionId);
                }
                controller.loadDevices(true);
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("SessionCallback kind " + this.kind + " has no body yet");
        }
    }
}
