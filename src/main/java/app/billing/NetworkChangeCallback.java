/*
 * Watches system network events for the VPN service and turns them into network invalidation,
 * reconnects or a usable-network signal. Each callback is tied to the service generation it was
 * created with. Every handler takes the service lock and does nothing once
 * service.callbackGeneration has moved on, so a stale registration cannot disturb a newer tunnel.
 * The callback follows one underlying network, switched in onCapabilitiesChanged, and keeps that
 * network's last link configuration so that link changes can be compared. Restarts either run at
 * once or are posted as a NetworkChangeTask, depending on service.restartImmediately.
 */
package app.billing;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.devicelink.FlagCache;
import app.welralio.android.vpn.WelraLioVpnService;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final WelraLioVpnService service;
    public final int generation;
    /**
     * Handle of the network whose link changes are compared. It starts as the service's active
     * handle and is replaced when capabilities arrive for another network.
     */
    public Long lastNetworkHandle;
    /**
     * Link configuration last seen for lastNetworkHandle; null means the next link change is
     * accepted without comparison.
     */
    public LinkConfig lastLinkState;

    public NetworkChangeCallback(WelraLioVpnService service2, int i) {
        super();
        WelraLioVpnService service = service2;
        this.service = service;
        this.generation = i;
        this.lastNetworkHandle = service.activeNetworkHandle;
        this.lastLinkState = service.activeLinkConfig;
    }

    @Override
    public final void onLost(Network network) {
        Network network2 = network;
        Intrinsics.checkNotNullParameter(network2, "network");
        WelraLioVpnService service = this.service;
        Object obj = service.lock;
        int generation = this.generation;
        synchronized (obj) {
            if (generation == service.callbackGeneration) {
                FlagCache flagCache = service.flagT;
                long networkHandle = network2.getNetworkHandle();
                // The lost network's entry is removed under the cache's own monitor, which is
                // nested inside the service lock.
                synchronized (flagCache) {
                    ((LinkedHashMap) flagCache.store).remove(Long.valueOf(networkHandle));
                }
                if (this.service.tunnel != null) {
                    WelraLioVpnService service2 = this.service;
                    Long activeHandle = service2.activeNetworkHandle;
                    long networkHandle2 = network2.getNetworkHandle();
                    // Only losing the network the tunnel is actually using forces a reconnect;
                    // losing any other network just clears its cached entry.
                    if (activeHandle != null && activeHandle.longValue() == networkHandle2) {
                        service2.invalidateNetwork();
                        if (service2.restartImmediately) {
                            service2.restartConnection();
                        } else {
                            // The trailing true is passed only from this handler; the other
                            // handlers in this class post the task with false.
                            service2.handler.post(new NetworkChangeTask(service2, generation, network2, true));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Network network2 = network;
        Intrinsics.checkNotNullParameter(network2, "network");
        Intrinsics.checkNotNullParameter(linkProperties, "linkProperties");
        WelraLioVpnService service = this.service;
        Object obj = service.lock;
        int generation = this.generation;
        synchronized (obj) {
            if (generation == service.callbackGeneration && service.tunnel != null) {
                Long lastHandle = this.lastNetworkHandle;
                WelraLioVpnService service2 = service;
                long networkHandle = network2.getNetworkHandle();
                // Link changes are compared only for the tracked network. For any other network
                // the only reaction is a restart, and only when it is the service's active
                // network.
                if (lastHandle != null && lastHandle.longValue() == networkHandle) {
                    LinkConfig config = WelraLioVpnService.readLinkConfig(linkProperties);
                    LinkConfig last = this.lastLinkState;
                    if (last != null) {
                        // A change of interface name invalidates at once; the finer checks below
                        // apply only when the interface is the same.
                        boolean sameInterface = Intrinsics.areEqual(last.interfaceName, config.interfaceName);
                        if (!sameInterface) {
                            service.invalidateNetwork();
                        } else {
                            String lastPrefix = last.nat64Prefix;
                            boolean samePrefix = Intrinsics.areEqual(lastPrefix, config.nat64Prefix);
                            boolean hasIPv4Default = config.hasIPv4Default;
                            // Invalidates in three cases. The first is a changed NAT64 prefix,
                            // unless the prefix only just appeared on a link with an IPv4 default
                            // route. The second is a change in the IPv4 default route while a
                            // prefix was already known. The third is the loss of any earlier
                            // address or route. Gaining addresses or routes is tolerated: a last
                            // set of {A,B} against a new {A,B,C} passes, while against {A} it
                            // invalidates.
                            if (!samePrefix && (lastPrefix != null || !hasIPv4Default)
                                    || (lastPrefix != null && last.hasIPv4Default != hasIPv4Default
                                            || !config.addresses.containsAll(last.addresses)
                                            || !config.routes.containsAll(last.routes))) {
                                service2.invalidateNetwork();
                            }
                        }
                    }
                    // Stored even after an invalidation, so the next change is compared with this
                    // one; this path requests no restart and goes on to report the network usable.
                    this.lastLinkState = config;
                    service2.flagT.resetEntry(network2.getNetworkHandle());
                    WelraLioVpnService.onNetworkUsable(service2, network2, generation);
                    return;
                }
                WelraLioVpnService service4 = service;
                Long activeHandle = service4.activeNetworkHandle;
                long networkHandle2 = network2.getNetworkHandle();
                if (activeHandle != null && activeHandle.longValue() == networkHandle2) {
                    service4.restartConnection();
                }
            }
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Network network2 = network;
        Intrinsics.checkNotNullParameter(network2, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "networkCapabilities");
        WelraLioVpnService service = this.service;
        Object obj = service.lock;
        int generation = this.generation;
        synchronized (obj) {
            if (generation == service.callbackGeneration && service.tunnel != null) {
                // Transport 4 is TRANSPORT_VPN; VPN networks are ignored.
                if (!networkCapabilities.hasTransport(4)) {
                    Long lastHandle = this.lastNetworkHandle;
                    long networkHandle = network2.getNetworkHandle();
                    // Switching to another network drops the saved link state, so the next link
                    // change is not compared with a different network's configuration.
                    if (lastHandle == null || lastHandle.longValue() != networkHandle) {
                        this.lastNetworkHandle = Long.valueOf(network2.getNetworkHandle());
                        this.lastLinkState = null;
                    }
                    Long activeHandle = service.activeNetworkHandle;
                    long networkHandle2 = network2.getNetworkHandle();
                    // Capabilities from a non-VPN network other than the active one force an
                    // invalidate and restart; a null active handle skips this step.
                    if (activeHandle != null && activeHandle.longValue() != networkHandle2) {
                        service.invalidateNetwork();
                        service.restartConnection();
                    }
                    // The capabilities are recorded for this network before the expiry lookup
                    // below.
                    service.flagT.setFirstFlag(network2.getNetworkHandle(), WelraLioVpnService.readCapabilities(networkCapabilities));
                    if (service.flagT.getExpiry(network2.getNetworkHandle()) == null) {
                        Long activeHandle2 = service.activeNetworkHandle;
                        long networkHandle3 = network2.getNetworkHandle();
                        if (activeHandle2 != null && activeHandle2.longValue() == networkHandle3) {
                            service.invalidateNetwork();
                        }
                        // activeNetworkHandle is read again here, so this branch sees whatever the
                        // invalidateNetwork call above left in it.
                        Long activeHandle3 = service.activeNetworkHandle;
                        long networkHandle4 = network2.getNetworkHandle();
                        if (activeHandle3 != null && activeHandle3.longValue() == networkHandle4) {
                            // With no reconnect pending, running or connecting, the network is
                            // left alone unless pendingAttempt equals the current attempt. For
                            // example, pendingAttempt 3 with attempt 3 proceeds, while a null
                            // pendingAttempt returns.
                            if (service.pendingReconnect == null && !service.reconnecting && !service.connecting) {
                                Integer num = service.pendingAttempt;
                                int attempt = service.attempt;
                                if (num == null || num.intValue() != attempt) {
                                    return;
                                }
                            }
                            service.invalidateNetwork();
                            if (service.restartImmediately) {
                                service.restartConnection();
                            } else {
                                service.handler.post(new NetworkChangeTask(service, generation, network2, false));
                            }
                        }
                    } else {
                        // An expiry exists for this network, so it is reported as usable instead
                        // of being invalidated.
                        WelraLioVpnService.onNetworkUsable(service, network2, generation);
                    }
                }
            }
        }
    }

    @Override
    public final void onBlockedStatusChanged(Network network, boolean z) {
        Network network2 = network;
        boolean z2 = z;
        Intrinsics.checkNotNullParameter(network2, "network");
        WelraLioVpnService service = this.service;
        Object obj = service.lock;
        int generation = this.generation;
        synchronized (obj) {
            if (generation == service.callbackGeneration && service.tunnel != null) {
                service.flagT.setSecondFlag(network2.getNetworkHandle(), z2);
                // An unblocked network is reported as usable; a blocked network matters only when
                // it is the active one.
                if (!z2) {
                    WelraLioVpnService.onNetworkUsable(service, network2, generation);
                } else {
                    Long activeHandle = service.activeNetworkHandle;
                    long networkHandle = network2.getNetworkHandle();
                    if (activeHandle == null || activeHandle.longValue() != networkHandle) {
                        return;
                    }
                    service.invalidateNetwork();
                    if (service.restartImmediately) {
                        service.restartConnection();
                    } else {
                        service.handler.post(new NetworkChangeTask(service, generation, network2, false));
                    }
                }
            }
        }
    }
}
