/*
 * Brings up a short-lived, app-scoped VPN tunnel for a Telegram login and hands it to the service
 * as the active tunnel. It validates the bootstrap marker, lease, package scope, fail-closed
 * policy and manifest hash, then establishes the tunnel, starts the transport, verifies egress and
 * probes Telegram login reachability. On success it moves the tunnel into the service's active
 * fields under the lock and schedules a stop at lease expiry. On failure it tears down what it
 * built and, if its generation is still current, stops the service and reports a code. The
 * optional receiver gets 4 once egress works, 1 on success, and 2, 5 or 6 on failure.
 */
package app.billing;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;

import app.access.MappingFunction;
import app.android.control.ConnectBlockReason;
import app.android.control.PhysicalNetworkFunction;
import app.android.control.RoutingException;
import app.devicelink.StopServiceTask;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.TelegramAllowlist;
import app.welralio.ui.TelegramUtils;
import app.log.MessagingHelpers;
import app.vpn.AndroidRouteManifest;
import app.vpn.RouteMode;
import app.vpn.VpnAllowedApplicationPlan;

import kotlin.collections.EmptyList;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class TelegramBootstrapTask implements Runnable {
    /**
     * Outer connect config holding the bootstrap marker, lease expiry, nested route manifest, its
     * hash and the gateway id.
     */
    public final JSONObject routeManifest;
    public final VpnAllowedApplicationPlan plan;
    public final WelraLioVpnService vpnService;
    /**
     * Network snapshot that the current route identity is compared against; a change aborts with a
     * physical-network error.
     */
    public final Snapshot2 session;
    /**
     * Connect generation of this task; the failure path reports nothing once connectGeneration
     * differs.
     */
    public final int generation;
    public final ResultReceiver resultReceiver;
    public final int startId;
    public final Intent intent;

    public TelegramBootstrapTask(JSONObject routeManifest, VpnAllowedApplicationPlan plan, WelraLioVpnService vpnService, Snapshot2 session, int generation, ResultReceiver resultReceiver, int startId, Intent intent) {
        this.routeManifest = routeManifest;
        this.plan = plan;
        this.vpnService = vpnService;
        this.session = session;
        this.generation = generation;
        this.resultReceiver = resultReceiver;
        this.startId = startId;
        this.intent = intent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            JSONObject routeManifest = this.routeManifest;
            VpnAllowedApplicationPlan vpnAllowedApplicationPlan = this.plan;
            WelraLioVpnService service = this.vpnService;
            Snapshot2 visibleSession = this.session;
            int generation = this.generation;
            ResultReceiver receiver = this.resultReceiver;
            int startId = this.startId;
            Intent intent = this.intent;
            VpnIntents companion = WelraLioVpnService.Companion;
            // These three are declared outside the inner try, so the failure path can stop and
            // close whatever was created before the error.
            ParcelFileDescriptor parcelFileDescriptor = null;
            // Becomes true once the transport has started; any later failure is treated as
            // retryable.
            boolean egressStarted = false;
            TunnelTransport tunnelTransport = null;
            try {
                if (!routeManifest.optBoolean("telegram_bootstrap", false)) {
                    throw new IllegalArgumentException("Temporary Telegram tunnel marker is missing");
                }
                // The lease must end more than 30 s after now. An expiry of now plus 20000 ms is
                // rejected, and a missing value reads as 0 and is rejected too.
                long jOptLong = routeManifest.optLong("credential_expires_at_epoch_ms", 0L);
                if (jOptLong <= System.currentTimeMillis() + 30000L) {
                    throw new IllegalArgumentException("Temporary Telegram tunnel lease is expired");
                }
                // The plan must use browser capture and must include this app's own package.
                if (vpnAllowedApplicationPlan.routeMode != RouteMode.BROWSER_CAPTURE || !vpnAllowedApplicationPlan.allowedApplications.contains(service.getPackageName())) {
                    throw new IllegalArgumentException("Temporary Telegram tunnel package scope is invalid");
                }
                Set<String> set = TelegramAllowlist.telegramPackageNames;
                // The allowed app count must lie between 2 and the Telegram allowlist size plus 2;
                // with 3 listed Telegram packages, 2 to 5 apps pass.
                int size = set.size() + 2;
                int size2 = vpnAllowedApplicationPlan.allowedApplications.size();
                if (2 > size2 || size2 > size) {
                    throw new IllegalArgumentException("Temporary Telegram tunnel package scope is invalid");
                }
                JSONObject jSONObject = routeManifest.getJSONObject("route_manifest");
                AndroidRouteManifest androidRouteManifest = MessagingHelpers.manifestFromJson(jSONObject);
                MessagingHelpers.validateManifest(androidRouteManifest);
                // Only a strict no-leak manifest with the selected service lock enabled is
                // accepted.
                if (!Objects.equals(androidRouteManifest.fallbackPolicy, "strict_no_leak") || !androidRouteManifest.strictSelectedServiceLock) {
                    throw new IllegalArgumentException("Temporary Telegram tunnel must fail closed");
                }
                // The hash is recomputed from the parsed manifest and compared with the
                // route_manifest_hash field.
                if (!Objects.equals(MessagingHelpers.computeManifestHash(androidRouteManifest), routeManifest.optString("route_manifest_hash"))) {
                    throw new IllegalArgumentException("Temporary Telegram route manifest digest mismatch");
                }
                service.prepareConnect(routeManifest, visibleSession, generation);
                // ensureConnectGeneration is called again after each step that can block or hand
                // state to the service.
                service.ensureConnectGeneration(generation);
                EstablishedVpnTunnel establishedVpnTunnelX = service.establishTunnel(vpnAllowedApplicationPlan, true);
                parcelFileDescriptor = establishedVpnTunnelX.descriptor;
                synchronized (service.lock) {
                    // The descriptor, plan and UID bindings stay as pending state until the probes
                    // pass; only the final locked block moves them to the active fields.
                    service.ensureConnectGeneration(generation);
                    service.pendingDescriptor = parcelFileDescriptor;
                    service.pendingPlan = vpnAllowedApplicationPlan;
                    service.pendingUidBindings = (List) establishedVpnTunnelX.selectiveUidBindings;
                }
                ExecutorService executorService = service.egressProbeExecutor;
                tunnelTransport = new TunnelTransport(service, parcelFileDescriptor, vpnAllowedApplicationPlan, androidRouteManifest, routeManifest, executorService, null);
                synchronized (service.lock) {
                    service.ensureConnectGeneration(generation);
                    service.pendingTransport = tunnelTransport;
                }
                tunnelTransport.start();
                service.ensureConnectGeneration(generation);
                egressStarted = true;
                // Egress is verified with a connectivity check tied to this generation and visible
                // session.
                tunnelTransport.verifyEgressWithRetry(new ConnectivityCheck(service, generation, visibleSession, 0));
                service.ensureConnectGeneration(generation);
                if (receiver != null) {
                    // Code 4 reports working egress before the slower Telegram probe starts.
                    receiver.send(4, new Bundle());
                }
                NotificationManager systemService = service.getSystemService(NotificationManager.class);
                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                systemService.notify(1001, service.buildStatusNotification(LocalizedStrings.getString("Проверяем Telegram через временный VPN")));
                // Up to three reachability probes while the physical network stays the same.
                boolean reachable = false;
                // Once a probe succeeds, the remaining iterations only recheck the generation.
                // Each failed probe, including the third, is followed by a 250 ms wait.
                for (int i = 0; i < 3; i++) {
                    service.ensureConnectGeneration(generation);
                    if (!reachable) {
                        // The route identity is checked before every probe, so a network change
                        // aborts with code 6.
                        if (!GatewayConfigKt.isSameRouteIdentity(visibleSession, service.currentNetworkSnapshot())) {
                            throw new PhysicalNetworkChangedException();
                        }
                        reachable = TelegramUtils.isOpenIdConfigReachable(new PhysicalNetworkFunction(service, 7), new MappingFunction(25), 1);
                        if (!reachable) {
                            Thread.sleep(250L);
                        }
                    }
                }
                if (!reachable) {
                    throw new IllegalStateException("Telegram Login is unreachable through the temporary tunnel");
                }
                // Final handover under the lock: the old active tunnel is released, the new one
                // takes the active fields, and all pending fields are reset.
                synchronized (service.lock) {
                    service.ensureConnectGeneration(generation);
                    if (!GatewayConfigKt.isSameRouteIdentity(visibleSession, service.currentNetworkSnapshot())) {
                        throw new PhysicalNetworkChangedException();
                    }
                    service.releaseActiveTunnel();
                    service.tunnel = parcelFileDescriptor;
                    service.activeTransport = tunnelTransport;
                    service.activePlan = vpnAllowedApplicationPlan;
                    service.activeRouteManifest = androidRouteManifest;
                    String string = routeManifest.toString();
                    // The active config is stored as a separate copy parsed from the manifest's
                    // JSON text.
                    service.setActiveConfig(new JSONObject(string));
                    service.activeUidBindings = (List) establishedVpnTunnelX.selectiveUidBindings;
                    service.pendingDescriptor = null;
                    service.pendingTransport = null;
                    service.pendingPlan = null;
                    service.pendingUidBindings = EmptyList.INSTANCE;
                    service.connectInProgress = false;
                    service.pendingConnectRequest = null;
                    // Delay until the lease expires, at least 1 ms. An expiry 90000 ms away
                    // schedules the stop 90000 ms after the current uptime.
                    long jCurrentTimeMillis = jOptLong - System.currentTimeMillis();
                    if (jCurrentTimeMillis < 1L) {
                        jCurrentTimeMillis = 1L;
                    }
                    // Stop the temporary tunnel on its own once the lease runs out.
                    service.handler.removeCallbacksAndMessages(WelraLioVpnService.bootstrapTimeoutToken);
                    service.handler.postAtTime(new StopServiceTask(service, intent, startId, generation), WelraLioVpnService.bootstrapTimeoutToken, SystemClock.uptimeMillis() + jCurrentTimeMillis);
                    LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                    service.getSystemService(NotificationManager.class).notify(1001, service.buildStatusNotification(LocalizedStrings.getString("Подтвердите вход в Telegram. Временный VPN отключится сам")));
                    if (receiver != null) {
                        // Code 1 reports that the tunnel is active and waiting for the user's
                        // login.
                        receiver.send(1, new Bundle());
                        return;
                    }
                    return;
                }
            } catch (Throwable th) {
                Integer num;
                synchronized (service.lock) {
                    // A superseded generation yields no code: resources are still released below,
                    // but the service is not stopped and nothing is sent.
                    if (generation != service.connectGeneration) {
                        num = null;
                    } else {
                        boolean zIsSameRouteIdentity = GatewayConfigKt.isSameRouteIdentity(visibleSession, service.currentNetworkSnapshot());
                        // Code mapping: a network change gives 6, and a non-retryable error gives
                        // 2. A retryable error gives 5 if the route identity is unchanged,
                        // otherwise 6. For example, an IOException before egress started, on the
                        // same route, gives 5.
                        int code = 6;
                        if (!(th instanceof PhysicalNetworkChangedException)) {
                            Set<String> set2 = TelegramAllowlist.telegramPackageNames;
                            String str = routeManifest.optString("gateway_id");
                            // Retryable means egress had started, the error is an IOException, or
                            // it is a RoutingException marking this manifest's own gateway as
                            // ineligible.
                            boolean retryable = egressStarted || th instanceof IOException;
                            if (!retryable && th instanceof RoutingException) {
                                RoutingException routingException = (RoutingException) th;
                                ConnectBlockReason connectBlockReason = ConnectBlockReason.GATEWAY_INELIGIBLE;
                                retryable = routingException.error == connectBlockReason && Objects.equals(routingException.detail, str);
                            }
                            if (!retryable) {
                                code = 2;
                            } else if (zIsSameRouteIdentity) {
                                code = 5;
                            }
                        }
                        // Bumping the generation marks this connect as finished for any other task
                        // holding the old value.
                        service.connectGeneration++;
                        service.clearPendingTunnel();
                        service.connectInProgress = false;
                        service.pendingConnectRequest = null;
                        num = code;
                    }
                }
                // Teardown runs whether or not the generation was current; a close failure leaves
                // through the outer catch.
                if (tunnelTransport != null) {
                    tunnelTransport.stop();
                }
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                if (num != null) {
                    Log.w("WelraLioVpnService", "Temporary Telegram tunnel failed: " + th.getClass().getSimpleName());
                    service.stopForeground(1);
                    service.stopSelf(startId);
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        // Every failure report carries the same error extra, so only the result
                        // code tells the cases apart.
                        bundle.putString("telegram_bootstrap_error", "bootstrap_failed");
                        receiver.send(num.intValue(), bundle);
                    }
                }
                return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
