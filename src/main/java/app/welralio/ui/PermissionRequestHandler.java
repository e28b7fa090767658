/*
 * Turns a Function1 callback into a no-argument action by passing it one fixed ToggleState chosen
 * by permissionKind: 0 gives VPN, 1 gives NOTIFICATIONS, and any other value gives CAMERA. Each
 * invoke makes exactly one call to host and returns Unit.
 */
package app.welralio.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class PermissionRequestHandler implements Function0 {
    public final int permissionKind;
    public final Function1 host;

    public PermissionRequestHandler(Function1 host, int permissionKind) {
        this.permissionKind = permissionKind;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        switch (permissionKind) {
            case 0:
                this.host.invoke(ToggleState.VPN);
                return Unit.INSTANCE;
            case 1:
                this.host.invoke(ToggleState.NOTIFICATIONS);
                return Unit.INSTANCE;
            default:
                this.host.invoke(ToggleState.CAMERA);
                return Unit.INSTANCE;
        }
    }
}
