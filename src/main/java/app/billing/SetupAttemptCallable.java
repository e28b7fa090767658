/*
 * Performs one tunnel setup attempt for the VPN service, wrapped as a Function0 so it can be
 * invoked later. It calls setupTunnel with the stored flags, ids, file descriptor, plan, route
 * manifest and JSON manifest. It then checks that the physical network's route identity still
 * matches the snapshot held in session, returning Unit on success.
 */
package app.billing;

import android.os.ParcelFileDescriptor;

import app.welralio.android.vpn.WelraLioVpnService;
import app.vpn.AndroidRouteManifest;
import app.vpn.VpnAllowedApplicationPlan;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

public final class SetupAttemptCallable implements Function0 {
    public final WelraLioVpnService service;
    public final Ref.ObjectRef session;
    public final int flags;
    public final int tunnelId;
    public final ParcelFileDescriptor tunFd;
    public final VpnAllowedApplicationPlan gatewayInfo;
    public final AndroidRouteManifest routeInfo;
    public final JSONObject manifest;

    public SetupAttemptCallable(WelraLioVpnService service, Ref.ObjectRef session, int flags, int tunnelId, ParcelFileDescriptor tunFd, VpnAllowedApplicationPlan gatewayInfo, AndroidRouteManifest routeInfo, JSONObject manifest) {
        this.service = service;
        this.session = session;
        this.flags = flags;
        this.tunnelId = tunnelId;
        this.tunFd = tunFd;
        this.gatewayInfo = gatewayInfo;
        this.routeInfo = routeInfo;
        this.manifest = manifest;
    }

    @Override
    public final Object invoke() {
        ParcelFileDescriptor tunFd = this.tunFd;
        VpnAllowedApplicationPlan gatewayInfo = this.gatewayInfo;
        AndroidRouteManifest routeInfo = this.routeInfo;
        JSONObject manifest = this.manifest;
        WelraLioVpnService service = this.service;
        // A failed setup and a session marked terminated meanwhile both throw TunnelException, so
        // the caller sees one failure type for either case.
        if (!WelraLioVpnService.setupTunnel(service, this.flags, this.tunnelId, tunFd, gatewayInfo, routeInfo, manifest) || service.sessionTerminated) {
            throw new TunnelException();
        }
        // session is read when the attempt is invoked, not when it is built, so its element can be
        // set or replaced in between. A route identity change throws
        // PhysicalNetworkChangedException.
        if (!GatewayConfigKt.isSameRouteIdentity((Snapshot2) this.session.element, service.currentNetworkSnapshot())) {
            throw new PhysicalNetworkChangedException();
        }
        return Unit.INSTANCE;
    }
}
