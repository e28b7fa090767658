/*
 * Reports the held usage payload through a new VpnSessionManager built on the service's
 * application context, and always returns Unit. Kind 0 passes true as reportUsage's second
 * argument; any other kind passes false. The payload object is stored as given and read only when
 * invoke runs.
 */
package app.billing;

import app.welralio.android.vpn.WelraLioVpnService;

import app.tunnel.vpn.VpnSessionManager;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class SettingsApplier implements Function0 {
    public final int kind;
    public final WelraLioVpnService service;
    public final JSONObject payload;

    public SettingsApplier(WelraLioVpnService service, JSONObject payload, int kind) {
        this.kind = kind;
        this.service = service;
        this.payload = payload;
    }

    @Override
    public Object invoke() {
        return switch (this.kind) {
            case 0 -> {
                new VpnSessionManager(this.service.getApplicationContext()).reportUsage(this.payload, true);
                yield Unit.INSTANCE;
            }
            default -> {
                new VpnSessionManager(this.service.getApplicationContext()).reportUsage(this.payload, false);
                yield Unit.INSTANCE;
            }
        };
    }
}
