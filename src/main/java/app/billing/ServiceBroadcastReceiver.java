/*
 * Broadcast receiver for the VPN service whose behavior is chosen by mode: mode 0 handles package
 * broadcasts and any other mode handles session checks. A package being replaced is timestamped if
 * it is in the current or last allowed-application plan. Other package broadcasts drop that
 * timestamp and post a service task. Session checks act only on an idle active session whose ID
 * matches the intent, then check session authority, reuse a recent qualification or request a
 * probe. Shared service state is touched only under the service lock.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.ui.LocalizedStrings;
import app.vpn.VpnAllowedApplicationPlan;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

import java.util.List;

import org.json.JSONObject;

public final class ServiceBroadcastReceiver extends BroadcastReceiver {
    public final int mode;
    public final WelraLioVpnService service;

    public ServiceBroadcastReceiver(WelraLioVpnService welraLioVpnService, int mode) {
        this.mode = mode;
        this.service = welraLioVpnService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // Mode is fixed at construction, so one instance serves one kind of broadcast.
            switch (this.mode) {
                case 0:
                    Uri data = intent != null ? intent.getData() : null;
                    String schemeSpecificPart = data != null ? data.getSchemeSpecificPart() : null;
                    String action = intent != null ? intent.getAction() : null;
                    WelraLioVpnService welraLioVpnService = this.service;
                    // REPLACING is true when the removal is part of an update of the same package.
                    boolean booleanExtra = intent != null ? intent.getBooleanExtra("android.intent.extra.REPLACING", false) : false;
                    // Only a replacing removal is timestamped. Any other action, including a plain
                    // removal, goes to the else branch.
                    if (Intrinsics.areEqual(action, "android.intent.action.PACKAGE_REMOVED") && booleanExtra) {
                        if (schemeSpecificPart != null) {
                            synchronized (welraLioVpnService.lock) {
                                VpnAllowedApplicationPlan currentPlan = welraLioVpnService.activePlan;
                                List currentPkgs = currentPlan != null ? currentPlan.allowedApplications : null;
                                if (currentPkgs == null) {
                                    currentPkgs = EmptyList.INSTANCE;
                                }
                                VpnAllowedApplicationPlan lastPlan = welraLioVpnService.lastAllowedPlan;
                                List lastValidPkgs = lastPlan != null ? lastPlan.allowedApplications : null;

                                // The package counts if it is in either plan's allowed list, and a
                                // missing plan or list contributes nothing. The time comes from
                                // uptimeMillis, which does not advance during deep sleep.
                                if (CollectionsKt.plus(currentPkgs, lastValidPkgs == null ? EmptyList.INSTANCE : lastValidPkgs).contains(schemeSpecificPart)) {
                                    welraLioVpnService.replacingPackageTimes.put(schemeSpecificPart, Long.valueOf(SystemClock.uptimeMillis()));
                                }
                            }
                        }
                    } else {
                        if (schemeSpecificPart != null) {
                            synchronized (welraLioVpnService.lock) {
                                // Removes any pending replacement time, under the lock like the
                                // insert above.
                                welraLioVpnService.replacingPackageTimes.remove(schemeSpecificPart);
                            }
                        }
                        // Posted to the service handler outside the lock, even when the package
                        // name is null.
                        welraLioVpnService.handler.post(new ServiceTask(welraLioVpnService, 3));
                    }
                    break;
                default:
                    // These checks throw on a null context or intent, so this mode needs both.
                    Intrinsics.checkNotNullParameter(context, "context");
                    Intrinsics.checkNotNullParameter(intent, "intent");
                    WelraLioVpnService s = this.service;
                    synchronized (s.lock) {
                        JSONObject d = s.activeConfig;
                        // Nothing happens without an active config or while the service is
                        // stopping, connecting or recovering.
                        if (d != null && !s.stopping && !s.connecting && !s.recovering) {
                            String sid = d.optString("vpn_session_id");
                            // An intent naming a different session ID than the active config is
                            // ignored.
                            if (Intrinsics.areEqual(sid, intent.getStringExtra("expected_vpn_session_id"))) {
                                if (Intrinsics.areEqual(intent.getAction(), "app.welralio.android.CHECK_SESSION_AUTHORITY")) {
                                    s.checkSessionAuthority(d, true, true);
                                } else {
                                    TunnelTransport transport = s.activeTransport;
                                    // Needs a live transport and no verification already started.
                                    if (transport != null && !s.verificationStarted) {
                                        JSONObject qt = s.activeConfig;
                                        if (qt != null) {
                                            // qualified_elapsed_ms defaults to 0 when absent,
                                            // which fails checkedAt > 0. With checkedAt 50000, now
                                            // 65000 is 15000 ms old and reused, while now 75000 is
                                            // 25000 ms old and leads to a probe. A stamp later
                                            // than now is never reused.
                                            long checkedAt = qt.optLong("qualified_elapsed_ms");
                                            long now = SystemClock.elapsedRealtime();
                                            // A recent qualification is reused instead of starting a new probe
                                            if (checkedAt > 0 && now >= checkedAt && now - checkedAt <= 20000) {
                                                // The verification gets its own copy, so later
                                                // changes to activeConfig do not reach it.
                                                JSONObject copiedQt = new JSONObject(qt.toString());
                                                Snapshot2 snap = s.currentNetworkSnapshot();
                                                s.startVerification(copiedQt, snap, d, LocalizedStrings.instance.getString("VPN запущен. Ждём подтверждения его работы"));
                                            } else {
                                                // probePending is set even when a probe is already
                                                // in flight. A new probe starts only when none is.
                                                s.probePending = true;
                                                if (!s.probeInFlight) {
                                                    s.startProbe(d, transport, true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Throwable thrown) {
            // Any throwable, including a JSONException from copying the config, leaves this method
            // unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
