/*
 * Runs one gateway probe on a live TunnelTransport, then posts a SessionRecoveryTask to the
 * service's handler with the result. The task gets the probe error, whether the transport
 * restarted and whether the route identity still matches. The task then checks on the handler
 * thread whether the result still applies to the current session.
 */
package app.billing;

import android.os.Handler;

import app.welralio.android.vpn.WelraLioVpnService;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import org.json.JSONObject;

/**
 * Probes the gateway and hands the outcome, as data, to a SessionRecoveryTask on the service
 * handler.
 */
public final class ReconnectRunnable implements Runnable {
    public final JSONObject request;
    public final String sessionId;
    public final int connectionGeneration;
    public final int tunnelGeneration;
    public final TunnelTransport gateway;
    public final String gatewayid;
    public final Snapshot2 handle;
    public final boolean refresh;
    public final boolean isRoutable;
    public final boolean physicalNetworkAvailable;
    public final WelraLioVpnService service;

    public ReconnectRunnable(TunnelTransport liveTransport, WelraLioVpnService service, Snapshot2 refreshedHandle, boolean refresh, boolean isRoutable, int connectionGeneration, int tunnelGeneration, String sessionId, String gatewayId, boolean physicalNetworkAvailable, JSONObject request) {
        this.gateway = liveTransport;
        this.service = service;
        this.handle = refreshedHandle;
        this.refresh = refresh;
        this.isRoutable = isRoutable;
        this.connectionGeneration = connectionGeneration;
        this.tunnelGeneration = tunnelGeneration;
        this.sessionId = sessionId;
        this.gatewayid = gatewayId;
        this.physicalNetworkAvailable = physicalNetworkAvailable;
        this.request = request;
    }

    @Override
    public final void run() {
        TunnelTransport tunnelTransport = this.gateway;
        WelraLioVpnService welraLioVpnService = this.service;
        Snapshot2 snapshot2 = this.handle;
        boolean refresh = this.refresh;
        boolean routable = this.isRoutable;
        int connection = this.connectionGeneration;
        int tunnel = this.tunnelGeneration;
        String session = this.sessionId;
        String gatewayId = this.gatewayid;
        boolean networkAvailable = this.physicalNetworkAvailable;
        JSONObject requestBody = this.request;
        Object outcome;
        WelraLioVpnService.Companion.getClass();
        // The attempt count is sampled before the probe, so any change afterwards shows the probe
        // restarted the transport.
        int attemptsBefore = tunnelTransport.attemptCount;
        try {
            // The first argument is always true here; refresh and routable are passed through from
            // the constructor.
            tunnelTransport.probeGateway(true, refresh, routable);
            outcome = Unit.INSTANCE;
        } catch (Throwable th) {
            // Every failure, checked or not, is captured here so the recovery task is always
            // posted, with the error passed along instead of thrown on this thread.
            outcome = ResultKt.createFailure(th);
        }
        Throwable error = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
        boolean transportRestarted = tunnelTransport.attemptCount != attemptsBefore;
        // Route identity is compared after the probe, so a network switch during the probe is
        // caught.
        boolean sameRouteIdentity = GatewayConfigKt.isSameRouteIdentity(snapshot2, welraLioVpnService.currentNetwork());
        Handler handler = welraLioVpnService.handler;
        // All later state changes happen in the posted task, which takes the service lock itself.
        handler.post(new SessionRecoveryTask(welraLioVpnService, connection, tunnel, tunnelTransport, session, gatewayId, sameRouteIdentity, snapshot2, networkAvailable, transportRestarted, error, requestBody));
    }
}
