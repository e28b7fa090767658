/*
 * Applies the result of a gateway probe to the VPN service under the service lock. It acts only if
 * the connection generation, tunnel generation, active transport, session id and gateway id all
 * still match; otherwise the result is dropped. Lost or changed networks go to network-loss
 * handling. Otherwise it updates probe state and health fields, sends the first-start notice once
 * and feeds failure tags to the health tracker. When the tracker asks for recovery, it either
 * reconnects on the same network or fails the connection with a reason code.
 */
package app.billing;

import android.os.SystemClock;

import app.android.control.ConnectFailureReason;
import app.android.control.ProbeState;
import app.android.control.ServiceRouting;
import app.android.control.ServiceUnavailableException;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;
import app.tunnel.vpn.TaggedHolder;

import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Runs on the service handler after ReconnectRunnable and carries the probe's error, restart flag
 * and route check.
 */
public final class SessionRecoveryTask implements Runnable {
    public final String sessionId;
    public final String gatewayId;
    public final JSONObject request;
    public final Throwable error;
    public final TunnelTransport gateway;
    public final boolean sameRoute;
    public final boolean physicalNetworkAvailable;
    public final boolean transportRestarted;
    public final WelraLioVpnService service;
    public final int tunnelGeneration;
    public final int connectionGeneration;
    public final Snapshot2 network;

    public SessionRecoveryTask(WelraLioVpnService service, int connectionGeneration, int tunnelGeneration, TunnelTransport liveTransport, String sessionId, String gatewayId, boolean sameRoute, Snapshot2 refreshedHandle, boolean physicalNetworkAvailable, boolean transportRestarted, Throwable error, JSONObject request) {
        this.service = service;
        this.connectionGeneration = connectionGeneration;
        this.tunnelGeneration = tunnelGeneration;
        this.gateway = liveTransport;
        this.sessionId = sessionId;
        this.gatewayId = gatewayId;
        this.sameRoute = sameRoute;
        this.network = refreshedHandle;
        this.physicalNetworkAvailable = physicalNetworkAvailable;
        this.transportRestarted = transportRestarted;
        this.error = error;
        this.request = request;
    }

    @Override
    public final void run() {
        try {
            WelraLioVpnService service = this.service;
            int connectionGeneration = this.connectionGeneration;
            int tunnelGeneration = this.tunnelGeneration;
            TunnelTransport specLiveTransport = this.gateway;
            String sessionid = this.sessionId;
            String gatewayid = this.gatewayId;
            boolean isSameRouteIdentity = this.sameRoute;
            Snapshot2 refreshedNet = this.network;
            boolean networkAvailable = this.physicalNetworkAvailable;
            boolean didRestart = this.transportRestarted;
            Throwable throwable = this.error;
            JSONObject body = this.request;
            synchronized (service.lock) {
                // A result from an earlier connection, tunnel or transport is ignored so it cannot
                // act on a newer session.
                if (connectionGeneration == service.connectionGeneration && tunnelGeneration == service.tunnelGeneration && service.activeTransport == specLiveTransport) {
                    JSONObject jSONObject = service.activeConfig;
                    Long networkHandle = null;
                    // The active config must still name the same vpn_session_id and gateway_id; a
                    // null config compares null and drops the result.
                    if (Intrinsics.areEqual(jSONObject != null ? jSONObject.optString("vpn_session_id") : null, sessionid)) {
                        JSONObject jSONObject2 = service.activeConfig;
                        if (Intrinsics.areEqual(jSONObject2 != null ? jSONObject2.optString("gateway_id") : null, gatewayid)) {
                            // From this point the result is accepted, so the pending flag is
                            // cleared and the recovery time is stamped even if a later step
                            // returns early.
                            service.recoveryPending = false;
                            service.lastRecoveryUptimeMs = SystemClock.uptimeMillis();
                            // Both the route check taken after the probe and a new check against
                            // the current network must match. A network change after the post is
                            // caught here too.
                            boolean stillSameRoute = isSameRouteIdentity && GatewayConfigKt.isSameRouteIdentity(refreshedNet, service.currentNetwork());
                            // The failure is laid on the physical network unless the network was
                            // reported available and the route is unchanged. In that case, health
                            // entries are cleared and network-loss handling takes over.
                            if ((networkAvailable && stillSameRoute ? ConnectFailureReason.GATEWAY_UNREACHABLE : ConnectFailureReason.PHYSICAL_NETWORK_UNAVAILABLE)
                                    == ConnectFailureReason.PHYSICAL_NETWORK_UNAVAILABLE) {
                                service.healthTracker.clearEntries();
                                service.handleNetworkLoss();
                                return;
                            }
                            // After a transport restart, the last sample time is set to the last
                            // round time and the token budget is zeroed.
                            if (didRestart) {
                                ProbeState probeState = service.probeState;
                                probeState.lastSampleMs = probeState.lastRoundMs;
                                probeState.tokenBudget = 0L;
                            }
                            JSONObject jSONObject3 = service.activeConfig;
                            if (jSONObject3 != null) {
                                specLiveTransport.addHealthFields(jSONObject3);
                            }
                            // The flag is cleared whether or not the probe failed, so the start
                            // notice is sent at most once, and only if the first probe succeeded.
                            if (service.awaitingFirstConfirmation) {
                                service.awaitingFirstConfirmation = false;
                                if (throwable == null) {
                                    JSONObject jSONObject4 = service.activeConfig;
                                    if (jSONObject4 != null) {
                                        // The notification gets a copy made by serializing and
                                        // parsing the active config, not the live object.
                                        JSONObject jSONObject5 = new JSONObject(jSONObject4.toString());
                                        LocalizedStrings localizedStrings = LocalizedStrings.instance;
                                        service.notifyTunnelStarted(jSONObject5, refreshedNet, body, LocalizedStrings.getString("VPN запущен. Ждём подтверждения его работы"));
                                    }
                                }
                            }
                            TaggedHolder taggedHolder = service.healthTracker;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            if (refreshedNet != null) {
                                networkHandle = refreshedNet.handle;
                            }
                            specLiveTransport.getClass();
                            Set tags;
                            // Tags for the health tracker: none on success, the failed service
                            // names for ServiceUnavailableException, or the single tag
                            // gateway_egress for any other error.
                            if (throwable == null) {
                                tags = SetsKt.emptySet();
                            } else if (throwable instanceof ServiceUnavailableException) {
                                tags = ServiceRouting.failedServiceNames((List) ((ServiceUnavailableException) throwable).results);
                            } else {
                                tags = SetsKt.setOf("gateway_egress");
                            }
                            // refreshEntries is also called on success, with an empty tag set,
                            // before the early return.
                            boolean shouldRecover = taggedHolder.refreshEntries(elapsedRealtime, networkHandle, tags);
                            if (throwable == null) {
                                return;
                            }
                            // If no recovery is due, a plain egress failure is reported to the
                            // service; service-unavailable failures are not reported here.
                            if (!shouldRecover && !(throwable instanceof ServiceUnavailableException)) {
                                service.reportEgressFailure(body, true, true);
                            }
                            if (!shouldRecover) {
                                return;
                            }
                            String country = WelraLioVpnService.countryLabel(body);
                            boolean serviceUnavailable = throwable instanceof ServiceUnavailableException;
                            boolean canRebind = service.canRebind(body);
                            boolean freshAuthorityRequired = service.freshAuthorityRequired;
                            // Rebinding on the current network is chosen only for a non-service
                            // error when the service allows rebinding and does not require fresh
                            // authority. Any other case fails the connection.
                            if ((!serviceUnavailable && canRebind && !freshAuthorityRequired ? RebindDecision.REBIND : RebindDecision.FRESH_AUTHORITY) == RebindDecision.REBIND) {
                                LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                                WelraLioVpnService.reconnect$default(service,
                                        LocalizedStrings.getString("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0438\u0432\u0430\u0435\u043c VPN \u0432 \u0442\u0435\u043a\u0443\u0449\u0435\u0439 \u0441\u0435\u0442\u0438"),
                                        false, 10);
                            } else {
                                String str;
                                if (throwable instanceof ServiceUnavailableException) {
                                    LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                                    str = LocalizedStrings.getString("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e\u0441\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439");
                                } else {
                                    LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                                    str = LocalizedStrings.getString("\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043e\u0442\u0432\u0435\u0447\u0430\u0435\u0442, \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0447\u0435\u0440\u0435\u0437 VPN \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u0421\u0442\u0440\u0430\u043d\u0430: {0}",
                                            String.valueOf(country));
                                }
                                // The reason code separates unconfirmed service health from a lost
                                // gateway, matching the message chosen above.
                                service.failConnection(str, throwable instanceof ServiceUnavailableException ? "android_service_health_unconfirmed"
                                        : "android_tunnel_gateway_egress_lost", true);
                            }
                            return;
                        }
                    }
                }
                return;
            }
        } catch (Throwable thrown) {
            // Exceptions thrown inside, including checked ones from JSON handling, pass through
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns this cast into a no-op, so the original Throwable is thrown as it is;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
