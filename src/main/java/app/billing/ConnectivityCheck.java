/*
 * A no-argument callback that throws PhysicalNetworkChangedException when the network it captured
 * no longer has the same route identity as the service's network. It first calls checkGeneration
 * with the captured generation. Mode 0 compares against the service's bound network, and any other
 * mode compares against its current network.
 */
package app.billing;

import app.welralio.android.vpn.WelraLioVpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConnectivityCheck implements Function0 {

    /**
     * Selects which network to compare: 0 for boundNetwork, any other value for currentNetwork.
     */
    public final int mode;
    public final WelraLioVpnService host;
    public final int generation;
    public final Snapshot2 expectedNetwork;

    public ConnectivityCheck(WelraLioVpnService host, int generation, Snapshot2 expectedNetwork, int mode) {
        this.mode = mode;
        this.host = host;
        this.generation = generation;
        this.expectedNetwork = expectedNetwork;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Snapshot2 expected = this.expectedNetwork;
        WelraLioVpnService svc = this.host;
        int epoch = this.generation;
        // Both branches return Unit only when checkGeneration returns normally and the route
        // identity still matches.
        switch (this.mode) {
            case 0:
                WelraLioVpnService.Companion.getClass();
                svc.checkGeneration(epoch);
                if (!GatewayConfigKt.isSameRouteIdentity(expected, svc.boundNetwork())) {
                    throw new PhysicalNetworkChangedException();
                }
                return unit;
            default:
                WelraLioVpnService.Companion.getClass();
                svc.checkGeneration(epoch);
                if (!GatewayConfigKt.isSameRouteIdentity(expected, svc.currentNetwork())) {
                    throw new PhysicalNetworkChangedException();
                }
                return unit;
        }
    }
}
