/*
 * Builds one of the service's collaborators on demand, chosen by kind: 0 a
 * PersistentConnectionManager, 1 an ActiveConnectionRepository, 2 a GatewayRegionCache, all on the
 * application context; 3 the "welralio_android" shared preferences in private mode (0); any other
 * value a PersistentConnectionLock for the service. Every case except 3 constructs a new object on
 * each invoke.
 */
package app.billing;

import app.welralio.android.vpn.WelraLioVpnService;

import app.connection.ActiveConnectionRepository;
import app.connection.GatewayRegionCache;
import app.connection.PersistentConnectionManager;
import kotlin.jvm.functions.Function0;

public final class ServiceFactory implements Function0 {
    public final int kind;
    public final WelraLioVpnService service;

    public ServiceFactory(WelraLioVpnService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public Object invoke() {
        return switch (this.kind) {
            case 0 -> new PersistentConnectionManager(this.service.getApplicationContext());
            case 1 -> new ActiveConnectionRepository(this.service.getApplicationContext());
            case 2 -> new GatewayRegionCache(this.service.getApplicationContext());
            case 3 -> this.service.getSharedPreferences("welralio_android", 0);
            default -> new PersistentConnectionLock(this.service);
        };
    }
}
