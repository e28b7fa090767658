/*
 * Reacts to an event on a physical network for the VPN service, entirely under the service lock.
 * The event is dropped when it belongs to an older callback generation, when no session config is
 * active, or when the network is not the current underlying one. Otherwise the task finishes a
 * requested stop or switches to a usable active network. Failing both, and only when a reset was
 * requested, it forgets the underlying network, bumps the network epoch and cancels any active
 * run. It then shows a reconnecting message.
 */
package app.billing;

import android.net.ConnectivityManager;
import android.net.Network;

import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;
import app.soldafen.SoldaFenClient2;
import app.soldafen.SessionContext;
import app.soldafen.SharedPools;
import kotlin.ResultKt;

public final class NetworkChangeTask implements Runnable {
    public final WelraLioVpnService service;
    public final int generation;
    public final Network network;
    public final boolean resetRequested;

    public NetworkChangeTask(WelraLioVpnService service, int generation, Network network, boolean resetRequested) {
        this.service = service;
        this.generation = generation;
        this.network = network;
        this.resetRequested = resetRequested;
    }

    @Override
    public final void run() {
        WelraLioVpnService service = this.service;
        int generation = this.generation;
        Network network = this.network;
        boolean resetRequested = this.resetRequested;
        synchronized (service.lock) {
            // The generation check drops stale callbacks: a task queued before callbackGeneration
            // moved on is ignored.
            if (generation != service.callbackGeneration || service.activeConfig == null) {
                return;
            }
            Long underlyingHandle = service.underlyingNetworkHandle;
            long networkHandle = network.getNetworkHandle();
            if (underlyingHandle != null && underlyingHandle.longValue() == networkHandle) {
                if (service.stopRequested) {
                    service.finishStop();
                    return;
                }
                ConnectivityManager connectivityManager = service.getSystemService(ConnectivityManager.class);
                Network activeNetwork = connectivityManager.getActiveNetwork();
                // The active network is taken if it differs from this one or this one is found in
                // knownNetworks, and it must also be usable and have link properties.
                if (activeNetwork != null && (!activeNetwork.equals(network) || service.knownNetworks.find(network.getNetworkHandle()) != null)
                        && service.isUsableNetwork(connectivityManager, activeNetwork)
                        && connectivityManager.getLinkProperties(activeNetwork) != null) {
                    service.switchToNetwork(activeNetwork);
                    return;
                }
                // Without a reset, only the reconnecting message is shown and the underlying
                // network fields stay as they are.
                if (resetRequested) {
                    service.underlyingNetworkHandle = null;
                    service.underlyingLink = null;
                    service.underlyingValidated = false;
                    // A failure from setUnderlyingNetworks is caught and not rethrown, so the
                    // reset still reaches the epoch increment.
                    try {
                        service.setUnderlyingNetworks(new Network[0]);
                    } catch (Throwable throwable) {
                        ResultKt.createFailure(throwable);
                    }
                    // Raising networkEpoch marks work started under the old epoch as outdated.
                    // SessionOutcomeTask compares its own epoch with this value.
                    service.networkEpoch++;
                    SoldaFenClient2 soldaFenClient = SharedPools.acquire();
                    SessionContext activeRun;
                    synchronized (soldaFenClient.lock) {
                        activeRun = soldaFenClient.activeRun;
                    }
                    if (activeRun != null) {
                        soldaFenClient.cancel("network_changed");
                    }
                }
                service.showReconnecting(LocalizedStrings.instance.getString("На Android временно нет Wi-Fi или мобильного интернета"), "android_physical_network_unavailable");
                return;
            }
        }
    }
}
