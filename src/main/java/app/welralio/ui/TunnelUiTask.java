/*
 * Periodic main-thread jobs for the activity, selected by mode; each one reposts itself while its
 * condition holds and stops by not reposting. Mode 0 repeats a check every five minutes, and mode
 * 1 updates the connected-time label every second. Mode 2 samples traffic counters to compute
 * rates, fill history buffers, update labels and report usage. Mode 3 starts a remote sync every
 * 30 seconds on the usage screen, and any other mode replays queued touch events once layout
 * settles.
 */
package app.welralio.ui;

import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;

import app.android.control.DeviceIdentity;
import app.billing.Snapshot;
import app.billing.UsageTracker;

import java.util.Map;

import org.json.JSONObject;
import kotlin.collections.CollectionsKt;

public final class TunnelUiTask implements Runnable {
    public final int mode;
    public final WelraLioMainActivity activity;

    public TunnelUiTask(WelraLioMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                WelraLioMainActivity activity = this.activity;
                // The check goes on only while the activity is not finishing, is resumed, is
                // account-ready and state.isDeleted is true; otherwise dnsPanel is cleared and the
                // loop ends.
                if (activity.finishing || !activity.resumed || !activity.isAccountReady() || !activity.state.isDeleted) {
                    this.activity.dnsPanel = null;
                    return;
                }
                WelraLioMainActivity.maybeStartCheck(activity, 3);
                // 300000 ms is five minutes; the same instance is posted again.
                this.activity.mainHandler.postDelayed(this, 300000L);
                return;
            }
            case 1: {
                // Ticking stops once the activity is finishing or the tunnel is no longer
                // established; a new post is needed to restart it.
                if (this.activity.finishing || !this.activity.state.buildScreenState().tunnelEstablished) {
                    return;
                }
                WelraLioMainActivity activity = this.activity;
                TextView tv = activity.countdownView;
                if (tv != null) {
                    tv.setText(activity.formatConnectedDuration());
                }
                this.activity.mainHandler.postDelayed(this, 1000L);
                return;
            }
            case 2: {
                if (this.activity.finishing) {
                    return;
                }
                WelraLioMainActivity activity = this.activity;
                SessionState state = activity.state;
                // Sampling and rescheduling both happen only while isBusy or isConnectAllowed is
                // set; otherwise the loop ends.
                if (state.isBusy || state.isConnectAllowed) {
                    int uid = Process.myUid();
                    UsageTracker tracker = UsageTracker.FACTORY.findTracker(activity.state.userId);
                    Snapshot snapshot;
                    if (tracker != null) {
                        synchronized (tracker) {
                            snapshot = tracker.current;
                        }
                    } else {
                        snapshot = null;
                    }
                    // Snapshot counts from the tracker are used first; without a tracker, the
                    // system counters for this process's UID are used. A negative value, such as
                    // the -1 TrafficStats returns when unsupported, skips the whole update below.
                    long rx = snapshot != null ? snapshot.down : TrafficStats.getUidRxBytes(uid);
                    long tx = snapshot != null ? snapshot.up : TrafficStats.getUidTxBytes(uid);
                    if (rx >= 0 && tx >= 0) {
                        long now = SystemClock.elapsedRealtime();
                        // lastCheckMs and lastRefreshMs hold the previous rx and tx samples; rates
                        // are computed only when the previous rx is non-negative and the clock has
                        // moved forward.
                        long previousRx = activity.lastCheckMs;
                        if (previousRx >= 0) {
                            long lastUpdate = activity.lastUpdateTime;
                            if (now > lastUpdate) {
                                // Example: rx grows from 1,000,000 to 1,500,000 bytes over 1000
                                // ms, so dt is 1.0 and downloadRate becomes 500000 bytes per
                                // second; a counter that went backwards counts as 0.
                                double dt = (now - lastUpdate) / 1000.0d;
                                long rx1 = rx - previousRx;
                                if (rx1 < 0) rx1 = 0L;
                                long tx1 = tx - activity.lastRefreshMs;
                                if (tx1 < 0) tx1 = 0L;
                                activity.downloadRate = rx1 / dt;
                                activity.progressFraction = tx1 / dt;
                                activity.lastSeenMillis += rx1;
                                activity.lastRetryMs += tx1;
                                // The rates are stored at pageIndex in two ring buffers, and
                                // pageIndex wraps at the length of animationValues, so txHistory
                                // must be at least that long.
                                activity.animationValues[activity.pageIndex] = (float) activity.downloadRate;
                                activity.txHistory[activity.pageIndex] = (float) activity.progressFraction;
                                activity.pageIndex = (activity.pageIndex + 1) % activity.animationValues.length;
                            }
                        }
                        // A snapshot's own totals replace the sums built from deltas, so with a
                        // tracker the totals follow it exactly.
                        if (snapshot != null) {
                            activity.lastSeenMillis = snapshot.down;
                            activity.lastRetryMs = snapshot.up;
                        }
                        // The current samples and time become the baseline for the next tick.
                        activity.lastCheckMs = rx;
                        activity.lastRefreshMs = tx;
                        activity.lastUpdateTime = now;
                        String primary;
                        DeviceIdentity installation;
                        String deviceId;
                        // Without a tracker snapshot, report the totals to the server at most every 15 seconds
                        if (snapshot == null && (primary = state.userId) != null && (installation = state.installation) != null && (deviceId = installation.deviceID) != null && state.snapshotCache != null && !activity.isEmailValid && (activity.connectStartTime == 0 || now - activity.connectStartTime >= 15000)) {
                            long reportedRx = activity.lastUpdateMillis;
                            long reportedTx = activity.lastRetryMs2;
                            long totalRx = activity.lastSeenMillis;
                            long totalTx = activity.lastRetryMs;
                            // A report starts only if either reported value is negative or either
                            // differs from the current totals.
                            if (reportedRx < 0 || reportedTx < 0 || reportedRx != totalRx || reportedTx != totalTx) {
                                activity.connectStartTime = now;
                                // isEmailValid set to true makes the condition above fail on later
                                // ticks while it stays true, and connectStartTime restarts the 15
                                // second wait.
                                activity.isEmailValid = true;
                                int sequence = ++activity.connectionState4;
                                JSONObject json = activity.configJson;
                                Long l = null;
                                if (json != null) {
                                    // Connected seconds come from
                                    // session_connected_since_epoch_ms; a missing or non-positive
                                    // value leaves l null, and a start time in the future clamps
                                    // to 0. Example: a start 90,500 ms ago gives 90.
                                    long epoch = json.optLong("session_connected_since_epoch_ms", 0L);
                                    Long n = epoch > 0 ? epoch : null;
                                    if (n != null) {
                                        long since = n.longValue();
                                        long seconds = (System.currentTimeMillis() - since) / 1000;
                                        l = seconds >= 0 ? seconds : 0L;
                                    }
                                }
                                // The usage report runs on activity.executor through
                                // Dispatcher.execute, together with MainActivityAction4 in mode 0.
                                app.tunnel.vpn.Dispatcher.execute(activity.executor, new MainActivityAction4(activity, 0), new UsageReportTask(deviceId, sequence, totalTx, totalRx, l, activity, primary));
                            }
                        }
                        // saveStatsSnapshot runs after the new totals are set and before any label
                        // is redrawn.
                        activity.saveStatsSnapshot();
                        if (activity.downloadLabel != null) {
                            activity.downloadLabel.setText(activity.formatRate(activity.downloadRate));
                        }
                        if (activity.statusView2 != null) {
                            activity.statusView2.setText(activity.formatRate(activity.progressFraction));
                        }
                        if (activity.connectionTotalLabel != null) {
                            activity.connectionTotalLabel.setText(activity.formatBytes(activity.lastSeenMillis + activity.lastRetryMs));
                        }
                        // Per-app labels update only when both profileCache and pendingAction have
                        // entries; profileCache maps each package ID to its TextView.
                        if (!activity.profileCache.isEmpty() && !((Map) activity.state.pendingAction).isEmpty()) {
                            Map<?, ?> usageByPackage = activity.collectTrafficStats(activity.profileCache.keySet());
                            for (Map.Entry<?, ?> entry : usageByPackage.entrySet()) {
                                String packageId = (String) entry.getKey();
                                PerAppSessionUsage stats = (PerAppSessionUsage) entry.getValue();
                                TextView time = (TextView) activity.profileCache.get(packageId);
                                if (time != null) {
                                    VpnMessages2 instance = VpnMessages2.instance;
                                    String download = activity.formatBytes(stats.rxBytes);
                                    String upload = activity.formatBytes(stats.txBytes);
                                    time.setText(VpnMessages2.localize("↓" + download + " ↑" + upload, "↓" + download + " ↑" + upload));
                                }
                            }
                        }
                        if (activity.hintView != null) {
                            activity.hintView.setText(activity.formatRate(activity.downloadRate));
                        }
                        if (activity.statusView3 != null) {
                            activity.statusView3.setText(activity.formatRate(activity.progressFraction));
                        }
                        if (activity.dataLabel != null) {
                            VpnMessages2 instance = VpnMessages2.instance;
                            String total = activity.formatBytes(activity.lastSeenMillis + activity.lastRetryMs);
                            String elapsed = activity.formatConnectedDuration();
                            activity.dataLabel.setText(VpnMessages2.localize(VpnMessages2.localize("Data used this connection", "Передано за подключение") + ": " + total + " · " + elapsed, VpnMessages2.localize("Data used this connection", "Передано за подключение") + ": " + total + " · " + elapsed));
                        }
                        if (activity.rootView != null) {
                            // invalidate redraws the root view so the values updated in this tick
                            // are drawn.
                            activity.rootView.invalidate();
                        }
                    }
                    // Refresh every second on screens that show live traffic, otherwise every five seconds
                    Screen screen = this.activity.state.screen;
                    boolean fastRefresh = screen == Screen.MAIN || screen == Screen.CONNECTING || screen == Screen.USAGE;
                    this.activity.mainHandler.postDelayed(this, fastRefresh ? 1000L : 5000L);
                }
                return;
            }
            case 3:
                // The remote sync repeats only while the usage screen is shown.
                if (this.activity.finishing || this.activity.state.screen != Screen.USAGE) {
                    return;
                }
                this.activity.startRemoteSync(false);
                this.activity.mainHandler.postDelayed(this, 30000L);
                return;
            default: {
                WelraLioMainActivity activity = this.activity;
                // With no queued events there is nothing to replay, and the task is not posted
                // again.
                if (activity.listeners.isEmpty()) {
                    return;
                }
                // Wait up to six frames for a pending layout before replaying the queued touch events
                if (activity.getWindow().getDecorView().isLayoutRequested()) {
                    // sampleCount counts the waits; after six retries of 16 ms, about 96 ms, the
                    // events are replayed even if a layout is still pending.
                    int attempts = activity.sampleCount;
                    if (attempts < 6) {
                        activity.sampleCount = attempts + 1;
                        activity.getWindow().getDecorView().postDelayed(this, 16L);
                        return;
                    }
                }
                activity.sampleCount = 0;
                // The queue is copied and then cleared, so the loop walks a fixed list that later
                // changes to listeners during trackTouch cannot affect.
                Iterable<?> pending = CollectionsKt.toList(activity.listeners);
                activity.listeners.clear();
                for (Object next : pending) {
                    MotionEvent event = (MotionEvent) next;
                    activity.trackTouch(event);
                    // Each event is recycled right after tracking and must not be used again.
                    event.recycle();
                }
                return;
            }
        }
    }
}
