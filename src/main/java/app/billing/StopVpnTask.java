/*
 * Cancels a temporary Telegram bootstrap connect and reports whether the network route stayed the
 * same. Under the service lock it acts only when a bootstrap is active, a connect is in progress
 * and resultCode equals connectGeneration. In that case it bumps the generation and clears the
 * pending tunnel and connect request. After releasing the lock it stops the foreground service and
 * sends 5 if the route is unchanged, otherwise 6.
 */
package app.billing;

import android.os.Bundle;
import android.os.ResultReceiver;

import app.welralio.android.vpn.WelraLioVpnService;

public final class StopVpnTask implements Runnable {
    public final WelraLioVpnService vpnService;
    public final int startId;
    public final ResultReceiver resultReceiver;
    public final int resultCode;
    public final Snapshot2 config;

    public StopVpnTask(WelraLioVpnService vpnService, int startId, ResultReceiver resultReceiver, int resultCode, Snapshot2 config) {
        this.vpnService = vpnService;
        this.startId = startId;
        this.resultReceiver = resultReceiver;
        this.resultCode = resultCode;
        this.config = config;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Boolean zIsSameRouteIdentity;
        WelraLioVpnService service = this.vpnService;
        int startId = this.startId;
        ResultReceiver receiver = this.resultReceiver;
        int resultCode = this.resultCode;
        Snapshot2 config = this.config;
        synchronized (service.lock) {
            boolean bootstrapActive = service.telegramBootstrapActive;
            zIsSameRouteIdentity = null;
            if (bootstrapActive && service.connectInProgress && resultCode == service.connectGeneration) {
                boolean sameRoute = GatewayConfigKt.isSameRouteIdentity(config, service.currentNetworkSnapshot());
                // Incrementing the generation makes a running bootstrap task's failure path see a
                // mismatch, so that task skips its own stop and result.
                service.connectGeneration++;
                service.clearPendingTunnel();
                service.connectInProgress = false;
                service.pendingConnectRequest = null;
                zIsSameRouteIdentity = sameRoute;
            }
        }
        Boolean bool = zIsSameRouteIdentity;
        if (bool != null) {
            service.stopForeground(1);
            service.stopSelf(startId);
            if (receiver != null) {
                receiver.send(bool.booleanValue() ? 5 : 6, new Bundle());
            }
        }
    }
}
