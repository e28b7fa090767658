/*
 * Network callback for one connection attempt of the VPN service, carrying that attempt's
 * generation plus the network handle and link it started from. Each change event builds a task
 * that captures the event data and hands it to runIfCurrent. The task runs under the service lock
 * only while this watcher is still the current attempt's registered callback, and otherwise it is
 * discarded. The link and handle fields are mutable, and each task receives this watcher.
 */
package app.billing;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.access.RecoveryTask;
import app.devicelink.ActionTask;
import app.devicelink.ActionTask2;
import app.welralio.android.vpn.WelraLioVpnService;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final Snapshot2 snapshot;
    public final WelraLioVpnService service;
    public LinkConfig link;
    public final int generation;
    public Long networkHandle;
    /** The tracked network's link as last seen (DNS and routes), compared on each change. */
    public app.tunnel.vpn.LinkSnapshot lastSnapshot;

    public NetworkWatcher(Snapshot2 snapshot, Network network, LinkConfig initialLink, WelraLioVpnService service, int generation) {
        this.snapshot = snapshot;
        this.service = service;
        this.generation = generation;

        // The handle comes from the snapshot when one is given, else from the network, and stays
        // null when both are null.
        Long handle = null;
        if (snapshot != null) {
            handle = snapshot.handle;
        } else if (network != null) {
            handle = network.getNetworkHandle();
        }
        this.networkHandle = handle;

        // A snapshot's non-null link overrides initialLink.
        LinkConfig link = initialLink;
        if (snapshot != null) {
            LinkConfig snapLink = snapshot.link;
            if (snapLink != null) {
                link = snapLink;
            }
        }
        this.link = link;
    }

    // Runs the block only while this callback belongs to the current connection attempt
    public final void runIfCurrent(Function0 block) {
        // All three checks run under the service lock, so a callback from an earlier attempt, or
        // one arriving after connecting has ended, does nothing.
        synchronized (service.lock) {
            if (service.connecting && generation == service.currentGeneration && service.networkCallback == this) {
                block.invoke();
            }
        }
    }

    @Override
    public final void onBlockedStatusChanged(Network network, boolean blocked) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Each event passes its raw inputs on, and the task is built even when runIfCurrent then
        // skips it.
        runIfCurrent(new SubscriptionTask(this, network, blocked, service, 0));
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(capabilities, "capabilities");
        runIfCurrent(new RecoveryTask(capabilities, snapshot, network, this, service, 2));
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(linkProperties, "linkProperties");
        runIfCurrent(new ActionTask(this, network, service, linkProperties, 1));
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        runIfCurrent(new ActionTask2(this, network, service, 6));
    }
}
