/*
 * Runs one of two jobs on the VPN service under its lock, chosen by mode. Mode 0 re-checks the
 * active physical network and either adopts it as the underlying network or clears it and reports
 * it unavailable. Any other mode is a monitor loop that reposts this same task every 2000 ms while
 * a session is healthy. Each pass checks expiry and liveness, refreshes the underlying network at
 * most every 10 s, and lets ProbeState decide on probing. The loop ends without reposting on
 * failure, on a needed network refresh, or when no config or transport is active.
 */
package app.billing;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;

import app.access.DispatchTask2;
import app.android.control.ProbeRound;
import app.android.control.ProbeState;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;
import app.log.MessagingHelpers;
import app.tunnel.vpn.TaggedHolder;
import kotlin.Result.Failure;
import kotlin.Pair;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class VpnMonitorTask implements Runnable {
    public final int mode;
    public final WelraLioVpnService service;

    /**
     * The same instance is reposted, so its mode never changes between runs.
     */
    public VpnMonitorTask(WelraLioVpnService welraLioVpnService, int mode) {
        this.mode = mode;
        this.service = welraLioVpnService;
    }

    @Override
    public final void run() {
        try {
            WelraLioVpnService welraLioVpnService = this.service;
            switch (this.mode) {
                case 0:
                    synchronized (welraLioVpnService.lock) {
                        // networkCheckPosted is reset before any other check, even when no config
                        // is active.
                        welraLioVpnService.networkCheckPosted = false;
                        if (welraLioVpnService.activeConfig != null) {
                            ConnectivityManager systemService = welraLioVpnService.getSystemService(ConnectivityManager.class);
                            Network activeNetwork = systemService.getActiveNetwork();
                            // Verified only when an active network exists and its capabilities
                            // pass hasUsableInternet.
                            boolean networkVerified = false;
                            if (activeNetwork != null) {
                                NetworkCapabilities networkCapabilities = systemService.getNetworkCapabilities(activeNetwork);
                                if (networkCapabilities != null && WelraLioVpnService.hasUsableInternet(networkCapabilities)) {
                                    networkVerified = true;
                                }
                            }
                            Long networkHandle = activeNetwork != null ? Long.valueOf(activeNetwork.getNetworkHandle()) : null;
                            // The policy decides from the handle, which may be null, and the
                            // verified flag. Only a usable result keeps the network.
                            if (welraLioVpnService.physicalNetworkPolicy.isUsable(networkHandle, networkVerified)) {
                                // If the policy accepts a null handle there is no network to use,
                                // so this throws.
                                if (activeNetwork == null) {
                                    throw new IllegalStateException("Required value was null.");
                                }
                                welraLioVpnService.useUnderlyingNetwork(activeNetwork);

                            } else {
                                // Clearing comes before the unavailable handler runs.
                                welraLioVpnService.clearUnderlyingNetwork();
                                welraLioVpnService.handleNetworkUnavailable();
                            }
                        }
                    }
                    break;
                default:
                    synchronized (welraLioVpnService.lock) {
                        // While a connection attempt is running, the loop only waits and tries
                        // again 2000 ms later.
                        if (welraLioVpnService.connecting) {
                            welraLioVpnService.handler.postDelayed(this, 2000);
                        } else {
                            JSONObject d = welraLioVpnService.activeConfig;
                            if (d != null) {
                                // A copy of the config is taken under the lock, and the checks,
                                // authority check and probe below receive that copy.
                                JSONObject t = new JSONObject(d.toString());
                                TunnelTransport transport = welraLioVpnService.activeTransport;
                                // A missing expiry defaults to 0, which is always in the past, so
                                // the session fails at once. None of the branches that end a
                                // session repost the loop.
                                if (t.optLong("credential_expires_at_epoch_ms", 0) <= System.currentTimeMillis()) {
                                    JSONObject qt = t;
                                    // The failure carries the session ID from the copied config
                                    // and a fixed reason code.
                                    welraLioVpnService.failSession(LocalizedStrings.instance.getString("Срок доступа к этому VPN-соединению истёк"), qt.optString("vpn_session_id"), "android_gateway_credential_expired");
                                } else if (!welraLioVpnService.isTunnelActive()) {
                                    WelraLioVpnService.onTunnelInactive(welraLioVpnService);
                                } else if (transport != null) {
                                    if (!transport.runtime.isRunning()) {
                                        String sid = t.optString("vpn_session_id");
                                        // strict_mode defaults to true, so a config without it
                                        // fails the session instead of treating the stop as a
                                        // gateway failure.
                                        if (t.optBoolean("strict_mode", true)) {
                                            welraLioVpnService.failSession(LocalizedStrings.instance.getString("VPN неожиданно остановился"), sid, "android_tunnel_runtime_stopped");
                                        } else {
                                            welraLioVpnService.handleGatewayFailure(LocalizedStrings.instance.getString("Активный сервер перестал отвечать"), "android_tunnel_runtime_stopped", false);
                                        }
                                    } else {
                                        long now = SystemClock.elapsedRealtime();
                                        // Measured on the elapsedRealtime clock. With
                                        // lastNetworkCheckAt 100000, now 105000 gives diff 5000
                                        // and takes this fast path, while now 115000 gives 15000
                                        // and takes the branch that records a new check time.
                                        long diff = now - welraLioVpnService.lastNetworkCheckAt;
                                        if (diff < 10000) {
                                            welraLioVpnService.refreshStatus();
                                            // Status and session authority are refreshed on every
                                            // healthy pass, in that order, using the copied
                                            // config.
                                            welraLioVpnService.checkSessionAuthority(t, false, false);

                                            ProbeState evaluationState = welraLioVpnService.probeState;
                                            // started is read and then cleared, so each setting of
                                            // it is consumed by one pass, whichever branch runs
                                            // below.
                                            boolean started = evaluationState.started;
                                            evaluationState.started = false;
                                            // lastProbeAt is compared on the uptimeMillis clock,
                                            // while evaluate below receives elapsedRealtime, so
                                            // the two clocks stay apart.
                                            long uptime = SystemClock.uptimeMillis();
                                            long q = welraLioVpnService.lastProbeAt;

                                            // Probe evaluation needs no probe in flight, a
                                            // non-negative lastProbeAt and 10000 ms of uptime
                                            // since it. lastProbeAt 40000 with uptime 48000 is
                                            // only 8000 ms, so evaluation is skipped.
                                            if (!welraLioVpnService.probeInFlight && q >= 0 && uptime - q >= 10000) {
                                                // Traffic counters of the tunnel interface, read on Android 12 and later
                                                Pair sample = null;
                                                // TrafficStats.getTxBytes and getRxBytes taking an
                                                // interface name exist from API level 31. Below
                                                // that, both sample values stay null.
                                                if (Build.VERSION.SDK_INT >= 31) {
                                                    Object result;
                                                    try {
                                                        String interfaceName = welraLioVpnService.tunnelInterfaceName;
                                                        if (interfaceName == null) {
                                                            // The tunnel interface name is looked up and cached
                                                            // once found. While lookup returns null, it is
                                                            // retried on each pass.
                                                            String foundName = welraLioVpnService.findTunnelInterfaceName();
                                                            if (foundName != null) {
                                                                welraLioVpnService.tunnelInterfaceName = foundName;
                                                                interfaceName = foundName;
                                                            } else {
                                                                interfaceName = null;
                                                            }
                                                        }
                                                        if (interfaceName == null) {
                                                            result = null;
                                                        } else {
                                                            long txBytes = TrafficStats.getTxBytes(interfaceName);
                                                            long rxBytes = TrafficStats.getRxBytes(interfaceName);
                                                            // TrafficStats reports a negative value when the
                                                            // counter is unsupported, which yields no sample.
                                                            if (txBytes >= 0 && rxBytes >= 0) {
                                                                // First is transmitted bytes and second is
                                                                // transmitted plus received, so tx 1200 and rx 3400
                                                                // give (1200, 4600).
                                                                result = new Pair(Long.valueOf(txBytes), Long.valueOf(txBytes + rxBytes));
                                                            } else {
                                                                result = null;
                                                            }
                                                        }
                                                    } catch (Throwable th) {
                                                        // Any failure while sampling becomes a Failure and
                                                        // then a null sample, so counter errors never stop
                                                        // the loop.
                                                        result = MessagingHelpers.toFailure(th);
                                                    }
                                                    sample = (Pair) (result instanceof Failure ? null : result);
                                                }

                                                TaggedHolder taggedHolder = welraLioVpnService.activeFlows;
                                                ProbeState probeState = welraLioVpnService.probeState;
                                                Long firstValue = sample != null ? (Long) sample.getFirst() : null;
                                                Long secondValue = sample != null ? (Long) sample.getSecond() : null;
                                                boolean hasEntries;
                                                // The flows map is read under the holder's own lock,
                                                // nested inside the service lock.
                                                synchronized (taggedHolder) {
                                                    hasEntries = true ^ ((LinkedHashMap) taggedHolder.primary).isEmpty();
                                                }
                                                // evaluate gets elapsedRealtime, the two counters
                                                // (possibly null) and whether any flows are tracked.
                                                // It decides whether to probe and whether a periodic
                                                // service sample is allowed.
                                                ProbeRound round = probeState.evaluate(now, firstValue, secondValue, hasEntries);
                                                if (round.probe) {
                                                    welraLioVpnService.startProbe(t, transport, round.periodicServiceSampleAllowed);
                                                }
                                            } else if (started && !t.optBoolean("telegram_bootstrap", false)) {
                                                int i = welraLioVpnService.transportGeneration;
                                                welraLioVpnService.executor.execute(new DispatchTask2(welraLioVpnService, transport, i, 6));
                                            }

                                            // Reposts this same task, continuing the loop.
                                            welraLioVpnService.handler.postDelayed(this, 2000);
                                        } else {
                                            // The check time is recorded before deciding, so the
                                            // next pass within 10000 ms takes the fast path.
                                            welraLioVpnService.lastNetworkCheckAt = now;
                                            // A gap of 120000 ms or more, such as now 230000 after
                                            // a check at 100000, or no current snapshot, refreshes
                                            // the underlying network and leaves without reposting.
                                            if (diff >= 120000 || welraLioVpnService.currentNetworkSnapshot() == null) {
                                                welraLioVpnService.refreshUnderlyingNetwork();
                                                break;
                                            }
                                            // From here the pass repeats the fast path's work on
                                            // the copied config.
                                            welraLioVpnService.refreshStatus();
                                            welraLioVpnService.checkSessionAuthority(t, false, false);

                                            ProbeState evaluationState = welraLioVpnService.probeState;
                                            boolean started = evaluationState.started;
                                            evaluationState.started = false;
                                            long uptime = SystemClock.uptimeMillis();
                                            long q = welraLioVpnService.lastProbeAt;

                                            // Same eligibility as the fast path: no probe in
                                            // flight, lastProbeAt non-negative and at least 10000
                                            // ms of uptime since it.
                                            if (!welraLioVpnService.probeInFlight && q >= 0 && uptime - q >= 10000) {
                                                // Traffic counters of the tunnel interface, read on Android 12 and later
                                                Pair sample = null;
                                                // Same interface-counter sample as the fast path,
                                                // null below API level 31 or on any failure.
                                                if (Build.VERSION.SDK_INT >= 31) {
                                                    Object result;
                                                    try {
                                                        String interfaceName = welraLioVpnService.tunnelInterfaceName;
                                                        if (interfaceName == null) {
                                                            String foundName = welraLioVpnService.findTunnelInterfaceName();
                                                            if (foundName != null) {
                                                                welraLioVpnService.tunnelInterfaceName = foundName;
                                                                interfaceName = foundName;
                                                            } else {
                                                                interfaceName = null;
                                                            }
                                                        }
                                                        if (interfaceName == null) {
                                                            result = null;
                                                        } else {
                                                            long txBytes = TrafficStats.getTxBytes(interfaceName);
                                                            long rxBytes = TrafficStats.getRxBytes(interfaceName);
                                                            if (txBytes >= 0 && rxBytes >= 0) {
                                                                result = new Pair(Long.valueOf(txBytes), Long.valueOf(txBytes + rxBytes));
                                                            } else {
                                                                result = null;
                                                            }
                                                        }
                                                    } catch (Throwable th) {
                                                        result = MessagingHelpers.toFailure(th);
                                                    }
                                                    sample = (Pair) (result instanceof Failure ? null : result);
                                                }

                                                TaggedHolder taggedHolder = welraLioVpnService.activeFlows;
                                                ProbeState probeState = welraLioVpnService.probeState;
                                                Long firstValue = sample != null ? (Long) sample.getFirst() : null;
                                                Long secondValue = sample != null ? (Long) sample.getSecond() : null;
                                                boolean hasEntries;
                                                synchronized (taggedHolder) {
                                                    hasEntries = true ^ ((LinkedHashMap) taggedHolder.primary).isEmpty();
                                                }
                                                // Decides on the probe with elapsedRealtime, the
                                                // counters and whether the flows map has entries.
                                                ProbeRound round = probeState.evaluate(now, firstValue, secondValue, hasEntries);
                                                if (round.probe) {
                                                    welraLioVpnService.startProbe(t, transport, round.periodicServiceSampleAllowed);
                                                }
                                            } else if (started && !t.optBoolean("telegram_bootstrap", false)) {
                                                // transportGeneration is read under the lock, so the
                                                // dispatched task carries the generation current at
                                                // this pass.
                                                int i2 = welraLioVpnService.transportGeneration;
                                                welraLioVpnService.executor.execute(new DispatchTask2(welraLioVpnService, transport, i2, 6));
                                            }

                                            // Reposts after a normal network check pass.
                                            welraLioVpnService.handler.postDelayed(this, 2000);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Throwable thrown) {
            // A throw reaches the handler thread unwrapped, and the loop is not reposted.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
