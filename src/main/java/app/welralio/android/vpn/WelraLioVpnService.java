/*
 * Runs one VPN tunnel as a foreground service and reports it through an app-only STATUS broadcast.
 * onStartCommand gives each start a new generation and queues it on a single-thread executor,
 * where handleServiceCommand dispatches on the action to connect, disconnect, a status query, a
 * persistent restore, a gateway recovery or the bootstrap tasks. connect builds the tun device,
 * lets SetupAttemptCallable fill pendingTransport, then promotes descriptor and transport to the
 * active pair under lock, registers a network callback and starts the monitor loop. Most mutable
 * state is guarded by lock, and generation counters let late work from a superseded connect,
 * recovery or network callback detect that and stop. publishStatus remembers the last status so
 * refreshStatus can send it again.
 */
package app.welralio.android.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;

import app.android.control.ProbeState;
import app.android.control.TaskRunner;
import app.soldafen.SharedPools;
import app.soldafen.SoldaFenClient2;
import app.billing.ActivationWorkerTask;
import app.billing.AppLanguageListener;
import app.billing.ConnectRunnable;
import app.billing.FailureReason;
import app.billing.EgressProbeSocketFilter;
import app.billing.EstablishedVpnTunnel;
import app.billing.GatewayConfigKt;
import app.billing.GatewayRecoveryTask;
import app.billing.LinkConfig;
import app.billing.NetworkChangeCallback;
import app.billing.NoInstalledAppsException;
import app.billing.PersistentBootstrapTask;
import app.billing.ReconnectRunnable;
import app.billing.ServiceBroadcastReceiver;
import app.billing.ServiceFactory;
import app.billing.SetupAttemptCallable;
import app.billing.Snapshot2;
import app.billing.StopVpnTask;
import app.billing.TelegramBootstrapTask;
import app.billing.TunnelTransport;
import app.billing.VpnIntents;
import app.billing.VpnMonitorTask;
import app.connection.ActiveConnectionRepository;
import app.connection.ActiveConnectionResumeOwner;
import app.connection.PersistentConnectionManager;
import app.devicelink.FlagCache;
import app.log.MessagingHelpers;
import app.tunnel.vpn.LinkSnapshot;
import app.tunnel.vpn.NetworkTracker;
import app.tunnel.vpn.TaggedHolder;
import app.vpn.AndroidPackageUidBinding;
import app.vpn.AndroidRouteManifest;
import app.vpn.VpnAllowedApplicationPlan;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.LocalizedStrings;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The VPN service: takes the CONNECT, DISCONNECT, QUERY_STATUS, RESTORE_PERSISTENT, RECOVER,
 * TERMINATE_AUTHORITY and Telegram bootstrap commands, runs one tunnel (a VpnService.Builder tun
 * device handed to TunnelTransport) in the foreground (notification 1001) and publishes the
 * app.welralio.android.vpn.STATUS broadcast.
 */
public final class WelraLioVpnService extends VpnService {
    /**
     * The VpnIntents instance handed to buildConnectIntent whenever a connect is rebuilt from a
     * stored plan and config.
     */
    public static final VpnIntents Companion = new VpnIntents();
    public static final Object RECOVERY_TOKEN = new Object();
    /**
     * Token on the delayed restart that waitForSelectedApplications posts, so that callback can be
     * found by it.
     */
    public static final Object SELECTED_APPLICATION_TOKEN = new Object();
    public static final Object bootstrapTimeoutToken = new Object();
    /**
     * The ongoing status notification uses this low-importance channel; alerts use the
     * high-importance one below.
     */
    static final String CHANNEL_ID = "welralio_vpn";
    static final String ALERT_CHANNEL_ID = "welralio_vpn_alerts";
    /**
     * Same id for startForeground and every status update, so each update replaces the previous
     * notification.
     */
    static final int NOTIFICATION_ID = 1001;
    /**
     * Between two presence checks: SessionOutcomeTask backdates a check by 25 s to have the session
     * asked for again soon.
     */
    static final long PRESENCE_INTERVAL_MS = 30_000L;

    /**
     * Guards most of the mutable state below; it is reentrant, and connect calls
     * releaseActiveTunnel and setActiveConfig while already holding it.
     */
    public final Object lock = new Object();
    /**
     * Main-thread handler for delayed restarts, recovery tasks, the monitor loop and network
     * callbacks; onDestroy clears everything posted to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so commands, restarts and presence checks run one at a time in the order they
     * were queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Egress probes run here, and the same pool is handed to every TunnelTransport.
     */
    public final ExecutorService egressProbeExecutor = Executors.newCachedThreadPool();
    /**
     * Per-thread generation override; when it is unset on the executor thread,
     * handleServiceCommand uses currentGeneration as read at that moment.
     */
    public final ThreadLocal<Integer> sessionStore = new ThreadLocal<>();
    /**
     * Partial wake lock that connect holds for at most 60 s while a tunnel is being built.
     */
    public PowerManager.WakeLock connectLock;
    /**
     * Random per service instance; it goes into recovery details and to GatewayRecoveryTask.
     */
    public final String serviceInstanceId = UUID.randomUUID().toString();

    /**
     * Counters that work captures and compares later: currentGeneration per start or restart,
     * connectGeneration for the connect in progress, tunnelGeneration checked by setupTunnel,
     * recoveryGeneration per gateway recovery, callbackGeneration per network callback,
     * configGeneration per setActiveConfig.
     */
    public int currentGeneration, activeGeneration, expectedGeneration, connectGeneration, startGeneration,
            sessionGeneration, configGeneration, callbackGeneration, presenceGeneration,
            recoveryGeneration, transportGeneration, probeGeneration, connectionGeneration, tunnelGeneration,
            activeEndpoint, attempt, reconnectAttempt, recoveryAttempt, recoveryRound,
            recoveryRetryCount;
    public Integer pendingGeneration, pendingAttempt;
    /** The physical network's generation, sent with each heartbeat (which takes it only above 0). */
    public int networkEpoch = 1;
    public long recoveryEpisodeId = -1L;

    /**
     * Config of the running session, null when there is none; its vpn_session_id is the current
     * session id every session comparison uses.
     */
    public JSONObject activeConfig;
    public VpnAllowedApplicationPlan activePlan, pendingPlan, lastAllowedPlan;
    public AndroidRouteManifest activeRouteManifest;
    public List<AndroidPackageUidBinding> activeUidBindings = EmptyList.INSTANCE;
    public List<AndroidPackageUidBinding> pendingUidBindings = EmptyList.INSTANCE;
    /**
     * setupTunnel stores a started transport as pendingTransport; connect moves it to
     * activeTransport once the rest of the setup succeeded.
     */
    public TunnelTransport activeTransport, pendingTransport;
    /**
     * tunnel is the active tun descriptor; pendingDescriptor holds a freshly established one until
     * connect promotes it or clearPendingTunnel closes it.
     */
    public ParcelFileDescriptor tunnel, pendingDescriptor;
    public String tunnelInterfaceName;

    /**
     * stopRequested, set by disconnect and cleared only by the next connect, makes
     * ensureConnectGeneration and setupTunnel refuse work.
     */
    public boolean running, active, connecting, connectInProgress, reconnecting, recovering, recoveryInProgress,
            recoveryPending, stopping, stopRequested, tearingDown, restarting, destroyed, suspended, sessionTerminated,
            restartPending, restartImmediately, configChanging, transportReady, verificationStarted, probeInFlight,
            probePending, networkCheckPosted, awaitingFirstConfirmation, freshAuthorityRequired,
            telegramBootstrapActive, presenceCheckPending, languageRefreshPending, resumePending, startQueued,
            underlyingValidated;
    public Boolean desiredConnected, wasConnected, recoveryArmed;

    public Object pendingStart, startTask, pendingStop, stopTask, pendingReconnect, pendingConnectRequest,
            pendingDialog, recoverySearchState;

    /**
     * activeNetworkHandle becomes null in invalidateNetwork; onNetworkAvailable reads a null
     * handle with a live tunnel as a lost network and moves the tunnel to the new one.
     */
    public Long activeNetworkHandle, underlyingNetworkHandle, activeSnapshotId;
    public LinkConfig activeLinkConfig, underlyingLink;
    public final FlagCache flagT = new FlagCache();
    {
        // Each network's capability and blocked flags (NetworkChangeCallback), by handle.
        flagT.store = new java.util.LinkedHashMap<Long, Object>();
    }
    public final NetworkTracker networkTracker = new NetworkTracker();
    /**
     * The same tracker as networkTracker under a second name.
     */
    public final NetworkTracker knownNetworks = networkTracker;
    public final AndroidPhysicalNetworkPolicy physicalNetworkPolicy = new AndroidPhysicalNetworkPolicy();
    public ConnectivityManager.NetworkCallback networkCallback;
    private NetworkChangeCallback networkChangeCallback;

    public final RecoveryPolicy recoveryPolicy = new RecoveryPolicy();
    public final RecoveryController recoveryController = new RecoveryController(this);
    public Pair recoveryBudget;
    public String recoverySessionId;
    /**
     * Sessions replaced by a finished recovery connect; disconnect still accepts these ids as its
     * expected session.
     */
    public final Set<String> recoverySupersededSessionIds = new LinkedHashSet<>();
    /**
     * Every session id that reached an active tunnel in this instance, in insertion order.
     */
    public final LinkedHashSet<String> sessionIds = new LinkedHashSet<>();
    public long lastRecoveryUptimeMs;

    public final ProbeState probeState = new ProbeState();
    public final TaggedHolder healthTracker = new TaggedHolder(0);
    /**
     * The same holder as healthTracker.
     */
    public final TaggedHolder activeFlows = healthTracker;
    /**
     * lastProbeAt is -1 until the first probe and then in uptime milliseconds; the presence
     * timestamps are in elapsed realtime.
     */
    public long lastProbeAt = -1L, lastNetworkCheckAt, presenceCheckAt, persistentPresenceCheckAt;

    public final Map<String, Long> replacingPackageTimes = new ConcurrentHashMap<>();
    /**
     * Title, text and whether it was an alert, from the last notification built.
     */
    public Triple lastNotificationContent;
    private ServiceBroadcastReceiver packageReceiver;
    private ServiceBroadcastReceiver authorityReceiver;
    private AppLanguageListener languageListener;
    /**
     * Last status, message, reason and details, kept so refreshStatus can send them again; the
     * service starts out reporting disconnected.
     */
    private String lastStatus = "disconnected";
    private String lastStatusMessage;
    private String lastReasonCode;
    private JSONObject lastDetails;

    @Override
    public void onCreate() {
        super.onCreate();
        connectLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "8tunnel:Connect");
        // Not reference counted, so the single release in connect's finally frees it however often
        // it was acquired.
        connectLock.setReferenceCounted(false);
        refreshNotificationChannels();
        // One receiver class in two modes: 0 for package changes, 1 for the session-authority and
        // egress-refresh actions.
        packageReceiver = new ServiceBroadcastReceiver(this, 0);
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: URIs and only match a filter with this scheme.
        packages.addDataScheme("package");
        registerReceiver(packageReceiver, packages, Context.RECEIVER_NOT_EXPORTED);
        authorityReceiver = new ServiceBroadcastReceiver(this, 1);
        IntentFilter authority = new IntentFilter("app.welralio.android.CHECK_SESSION_AUTHORITY");
        authority.addAction("app.welralio.android.vpn.REFRESH_ACTIVE_EGRESS");
        // Not exported, so other apps cannot send these two actions.
        registerReceiver(authorityReceiver, authority, Context.RECEIVER_NOT_EXPORTED);
        languageListener = new AppLanguageListener(this);
        // Changes to this preference file reach languageListener until onDestroy removes it.
        getSharedPreferences("welralio_android", 0).registerOnSharedPreferenceChangeListener(languageListener);
        // Probe sockets an earlier process left behind in the cache.
        File[] stale = getCacheDir().listFiles(new EgressProbeSocketFilter());
        // listFiles returns null when the cache directory cannot be listed, and the loop then runs
        // over an empty array.
        for (File file : stale == null ? new File[0] : stale) {
            file.delete();
        }
        // Service reference and running flag are set together under lock, and onDestroy clears
        // them the same way.
        synchronized (lock) {
            running = true;
            VpnIntents.service = this;
            VpnIntents.running = true;
        }
        // The connection check reads this service's tunnel state (TaskRunner.currentTunnelState).
        SharedPools.acquire().cachedPolicy = new TaskRunner(this, 21);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called at once on every start, before the command is queued, so the service is in the
        // foreground even for starts that end right away.
        startForeground(NOTIFICATION_ID, buildStatusNotification(statusText("starting")));
        int generation;
        synchronized (lock) {
            // Each start gets a new generation that ActivationWorkerTask carries; a later start or
            // a disconnect moves currentGeneration on past it.
            generation = ++currentGeneration;
            startGeneration = generation;
        }
        // A null intent becomes an empty one, which has no action and so takes the default branch
        // in handleServiceCommand.
        executor.execute(new ActivationWorkerTask(this, generation, intent == null ? new Intent() : intent, flags, startId));
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        // Posted to the main thread; -1 as startId makes disconnect call stopSelf() with no id.
        handler.post(() -> disconnect("android_vpn_revoked", null, -1));
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            destroyed = true;
            running = false;
            if (VpnIntents.service == this) {
                // Clears the shared reference only if it still points at this instance, so a newer
                // service is left alone.
                VpnIntents.service = null;
            }
            VpnIntents.running = false;
        }
        SoldaFenClient2 qualityClient = SharedPools.acquire();
        TaskRunner transportSource = qualityClient.cachedPolicy;
        // Removes the TaskRunner installed in onCreate only if it belongs to this service.
        if (transportSource != null && transportSource.payload == this) {
            qualityClient.cachedPolicy = null;
        }
        // Tunnels are released before receivers and callbacks are removed; the executors are shut
        // down last, which interrupts running work.
        releaseActiveTunnel();
        clearPendingTunnel();
        unregisterReceiver(packageReceiver);
        unregisterReceiver(authorityReceiver);
        getSharedPreferences("welralio_android", 0).unregisterOnSharedPreferenceChangeListener(languageListener);
        unregisterNetworkChangeCallback();
        // Drops every pending post, including delayed restarts, recovery tasks and the monitor
        // loop.
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        egressProbeExecutor.shutdownNow();
        super.onDestroy();
    }

    // ----- commands -----

    /** The body of onStartCommand, run on the executor for one generation. */
    public void handleServiceCommand(int flags, int startId, Intent intent) throws Exception {
        // A missing action becomes the empty string, which falls to the default branch.
        String action = intent.getAction() == null ? "" : intent.getAction();
        // The generation set for this thread if there is one, else currentGeneration as read now.
        int generation = sessionStore.get() == null ? currentGeneration : sessionStore.get();
        switch (action) {
            case "app.welralio.android.vpn.CONNECT" -> connect(intent, generation);
            case "app.welralio.android.vpn.DISCONNECT" -> disconnect("android_user_disconnect",
                    intent.getStringExtra("expected_vpn_session_id"), startId);
            case "app.welralio.android.vpn.QUERY_STATUS" -> {
                refreshStatus();
                // A status query on an idle service ends it, so querying never leaves a foreground
                // service behind.
                if (!hasActiveTunnel() && !connectInProgress) {
                    // 1 also removes the notification.
                    stopForeground(1);
                    stopSelf(startId);
                }
            }
            // The restore is strict when the start reason is system_always_on or the system
            // reports always-on for this VPN.
            case "app.welralio.android.vpn.RESTORE_PERSISTENT" -> new PersistentBootstrapTask(
                    "system_always_on".equals(intent.getStringExtra("persistent_start_reason")) || isAlwaysOn(),
                    this, VpnIntents.getPersistentResultReceiver(intent), startId,
                    intent.getStringExtra("expected_vpn_session_id")).run();
            // The four-argument form, so the app's recovery reason code goes into the recovering
            // status.
            case "app.welralio.android.vpn.RECOVER" -> handleGatewayFailure(statusText("recovering"),
                    intent.getStringExtra("expected_vpn_session_id"), false, intent.getStringExtra("recovery_reason_code"));
            case "app.welralio.android.vpn.TERMINATE_AUTHORITY" -> {
                String expected = intent.getStringExtra("expected_vpn_session_id");
                // Unlike disconnect, this accepts no superseded ids: only no expected id or the
                // current one proceeds; the persistent-connection manager is marked not requested
                // before the session is torn down with the authority's reason.
                if (expected == null || expected.equals(currentSessionId())) {
                    new PersistentConnectionManager(getApplicationContext()).markNotRequested();
                    disconnect(intent.getStringExtra("authority_termination_reason"), expected, startId);
                }
            }
            case "app.welralio.android.vpn.START_TELEGRAM_BOOTSTRAP" -> {
                JSONObject config = VpnIntents.readTunnelConfig(intent);
                VpnAllowedApplicationPlan plan = VpnIntents.readAllowedApplicationPlan(intent);
                ResultReceiver receiver = intent.getParcelableExtra("telegram_bootstrap_result_receiver");
                // Marks a connect in progress for this generation, so a QUERY_STATUS during the
                // bootstrap does not stop the service.
                synchronized (lock) {
                    telegramBootstrapActive = true;
                    connectInProgress = true;
                    connectGeneration = generation;
                    pendingConnectRequest = intent;
                }
                publishStatus("telegram_bootstrap", null, null, null, null);
                new TelegramBootstrapTask(config, plan, this, currentNetworkSnapshot(), generation, receiver, startId, intent).run();
            }
            // Passes connectGeneration, which is the bootstrap's generation unless a later connect
            // replaced it.
            case "app.welralio.android.vpn.STOP_TELEGRAM_BOOTSTRAP" -> new StopVpnTask(this, startId,
                    intent.getParcelableExtra("telegram_bootstrap_result_receiver"), connectGeneration,
                    currentNetworkSnapshot()).run();
            // Any other start (the system's always-on start comes with android.net.VpnService or no
            // action): restore what was kept.
            default -> new PersistentBootstrapTask(true, this, null, startId, null).run();
        }
    }

    /** Runs one command by its action alone, with no extras. */
    public void handleAction(String action, Object extra) {
        try {
            // startId -1 makes a DISCONNECT sent this way call stopSelf() with no id; any
            // exception is reported as a failed connect.
            handleServiceCommand(0, -1, new Intent(this, WelraLioVpnService.class).setAction(action));
        } catch (Exception e) {
            failConnect(e);
        }
    }

    private void connect(Intent intent, int generation) throws Exception {
        // Plan and config are read before any state changes, so an intent that cannot be read
        // fails before the old tunnel is released.
        VpnAllowedApplicationPlan plan = VpnIntents.readAllowedApplicationPlan(intent);
        JSONObject config = VpnIntents.readTunnelConfig(intent);
        // Taken before the old tunnel goes; a recovery connect records it as superseded once the
        // new tunnel is up.
        String previousSessionId = currentSessionId();
        synchronized (lock) {
            // The running tunnel is torn down first: at most one tun device exists at a time, and
            // there is none while the new one is built.
            releaseActiveTunnel();
            connectInProgress = true;
            connecting = true;
            connectGeneration = generation;
            // desiredConnected and stopRequested are reset so ensureConnectGeneration and later
            // restarts accept this attempt.
            desiredConnected = Boolean.TRUE;
            stopRequested = false;
        }
        publishStatus("starting", null, config.optString("vpn_session_id"), null, null);
        // Keeps the CPU awake for at most 60 s; the finally releases it earlier.
        connectLock.acquire(60_000L);
        // The connect's stage: a failure reports its reason (route contract, VPN interface, core, ...).
        FailureReason stage = FailureReason.ROUTE_CONTRACT;
        try {
            Snapshot2 network = currentNetworkSnapshot();
            prepareConnect(config, network, generation);
            // route_manifest is required: getJSONObject throws when it is missing, which the catch
            // reports as a route-contract failure because stage has not moved yet.
            AndroidRouteManifest manifest = MessagingHelpers.manifestFromJson(config.getJSONObject("route_manifest"));
            // stage moves forward before each step, so the catch reports the step that threw.
            stage = FailureReason.VPN_INTERFACE;
            // false selects the normal session name rather than the temporary one.
            EstablishedVpnTunnel established = establishTunnel(plan, false);
            int tunnelId;
            synchronized (lock) {
                // Stored as pending before the generation check, so if a newer connect or a stop
                // has come in, the catch closes this descriptor through clearPendingTunnel.
                pendingDescriptor = established.descriptor;
                ensureConnectGeneration(generation);
                // The tunnel id that setupTunnel compares against, read under the same lock as the
                // generation check.
                tunnelId = tunnelGeneration;
                // A session SessionOutcomeTask marked terminated is never set up again; another one is.
                if (!config.optString("vpn_session_id").equals(currentSessionId())) {
                    sessionTerminated = false;
                }
            }
            Ref.ObjectRef<Snapshot2> setupNetwork = new Ref.ObjectRef<>();
            setupNetwork.element = network;
            stage = FailureReason.EMBEDDED_RUNTIME;
            new SetupAttemptCallable(this, setupNetwork, 0, tunnelId, established.descriptor, plan, manifest, config).invoke();
            // Checked again after setup: a disconnect or newer connect that happened meanwhile
            // makes this attempt throw and clean up its pending tunnel.
            ensureConnectGeneration(generation);
            // The transport the setup step left in pendingTransport.
            TunnelTransport transport = pendingTransport;
            // Pending descriptor and transport become the active pair in one locked step, so no
            // reader sees one without the other.
            synchronized (lock) {
                tunnel = established.descriptor;
                activeTransport = transport;
                activePlan = plan;
                lastAllowedPlan = plan;
                activeRouteManifest = manifest;
                activeUidBindings = (List) established.selectiveUidBindings;
                pendingDescriptor = null;
                pendingTransport = null;
                setActiveConfig(config);
                active = true;
                wasConnected = Boolean.TRUE;
                connectInProgress = false;
                connecting = false;
                activeGeneration = generation;
                // Handle of the snapshot taken when the connect started; null when no network was
                // active then.
                activeSnapshotId = network == null ? null : network.handle;
                sessionIds.add(config.optString("vpn_session_id"));
                // The network was checked and the session confirmed just now: the monitor loop's
                // next network re-check and heartbeat are counted from here.
                lastNetworkCheckAt = SystemClock.elapsedRealtime();
                presenceCheckAt = lastNetworkCheckAt;
                // The CONNECT of a gateway recovery (GatewayRecoveryTask stage 2) ends it once its tunnel is up.
                if (intent.getBooleanExtra("recovery_attempt", false)
                        && intent.getIntExtra("recovery_generation", 0) == recoveryGeneration) {
                    recoveryInProgress = false;
                    // The app may still name the session it replaced (PersistentBootstrapTask, disconnect).
                    if (previousSessionId != null) {
                        recoverySupersededSessionIds.add(previousSessionId);
                    }
                }
            }
            stage = FailureReason.NETWORK_MONITOR;
            registerNetworkChangeCallback();
            stage = FailureReason.RUNTIME_RECEIPT;
            // The first status after the tunnel is up is active_unverified, with the transport's
            // receipt for activeEndpoint as its details.
            publishStatus("active_unverified", statusText("active_unverified"), config.optString("vpn_session_id"),
                    transport.buildReceipt(activeEndpoint), null);
            // Starts the monitor loop on the main thread.
            handler.post(new VpnMonitorTask(this, 1));
        } catch (Throwable error) {
            synchronized (lock) {
                connectInProgress = false;
                connecting = false;
                desiredConnected = Boolean.FALSE;
            }
            clearPendingTunnel();
            Log.w("WelraLioVpnService", "connect failed", error);
            // Reports the localized message and code of the stage reached; true releases
            // everything and stops the service.
            failConnection(LocalizedStrings.getString(stage.message), stage.code, true);
        } finally {
            // isHeld avoids releasing a lock the 60 s timeout has already dropped.
            if (connectLock.isHeld()) {
                connectLock.release();
            }
        }
    }

    private void disconnect(String reasonCode, String expectedSessionId, int startId) {
        String sessionId;
        synchronized (lock) {
            sessionId = currentSessionId();
            // A request naming another session is ignored unless that id was superseded by a
            // recovery; with no expected id, or no current session, the disconnect always goes
            // ahead.
            if (expectedSessionId != null && sessionId != null && !expectedSessionId.equals(sessionId)
                    && !recoverySupersededSessionIds.contains(expectedSessionId)) {
                return;
            }
            stopRequested = true;
            stopping = true;
            desiredConnected = Boolean.FALSE;
            // Moving currentGeneration on makes checkGeneration fail for work that captured an
            // earlier value.
            currentGeneration++;
            // A gateway recovery still under way is superseded (GatewayRecoveryTask drops a stale generation).
            recoveryGeneration++;
            recoveryInProgress = false;
        }
        // Released outside the lock; releaseActiveTunnel and clearPendingTunnel take it themselves
        // only to swap the fields.
        releaseActiveTunnel();
        clearPendingTunnel();
        synchronized (lock) {
            setActiveConfig(null);
            active = false;
            stopping = false;
        }
        // Uses the id captured at the start, since activeConfig is null by now.
        publishStatus("disconnected", statusText("disconnected"), sessionId, null, reasonCode);
        stopForeground(1);
        // A start id below 0 (revoke, handleAction) stops unconditionally; a real id lets a newer
        // start keep the service alive.
        if (startId >= 0) {
            stopSelf(startId);
        } else {
            stopSelf();
        }
    }

    public void connectWith(int generation, String tag) throws Exception {
        JSONObject config = activeConfig;
        // Restarts need a stored config; the tag becomes the exception message.
        if (config == null) {
            throw new IllegalStateException(tag);
        }
        // Rebuilds a CONNECT intent from the active plan and config, so a restart takes the full
        // connect path, old tunnel released first.
        connect(VpnIntents.buildConnectIntent(Companion, this, activePlan, config), generation);
    }

    // ----- generations -----

    public void cancelGeneration(int generation) {
        synchronized (lock) {
            // Only the current generation is cancelled; a stale one leaves the flags alone, but
            // any pending tunnel is cleared in both cases.
            if (generation == currentGeneration) {
                currentGeneration++;
                connectInProgress = false;
                connecting = false;
            }
        }
        clearPendingTunnel();
    }

    public void releaseGeneration(int generation) {
        synchronized (lock) {
            // Clears connectInProgress only for the generation that set it, so a newer connect
            // keeps its flag.
            if (generation == connectGeneration) {
                connectInProgress = false;
            }
        }
    }

    public void checkGeneration(int generation) {
        // Throws for anything but the latest start or restart generation.
        if (generation != currentGeneration) {
            throw new IllegalStateException("stale generation");
        }
    }

    public void ensureConnectGeneration(int generation) {
        synchronized (lock) {
            // Throws CancellationException once a newer connect began, a stop was requested or the
            // service was destroyed; connect's catch handles it.
            if (generation != connectGeneration || stopRequested || destroyed) {
                throw new java.util.concurrent.CancellationException("connect generation superseded");
            }
        }
    }

    public void resetState() {
        // Returns to idle without publishing a status or stopping the service, unlike disconnect.
        releaseActiveTunnel();
        clearPendingTunnel();
        setActiveConfig(null);
        active = false;
        telegramBootstrapActive = false;
        connectInProgress = false;
        pendingConnectRequest = null;
    }

    public void finishStop() {
        stopForeground(1);
        stopSelf();
    }

    public void finishBootstrapAttempt(String attempt) {
        // attempt, if given, goes into the details as telegram_attempt_digest, which publishStatus
        // also copies into its own extra.
        publishStatus("telegram_bootstrap_ended", null, null,
                attempt == null ? null : new JSONObject(Map.of("telegram_attempt_digest", attempt)), null);
    }

    // ----- state queries -----

    public boolean isTunnelEstablished() {
        // Needs both descriptor and transport; isTunnelActive further asks whether the transport's
        // runtime is running.
        return tunnel != null && activeTransport != null;
    }

    public boolean isTunnelActive() {
        TunnelTransport transport = activeTransport;
        return transport != null && transport.runtime.isRunning();
    }

    public boolean hasActiveTunnel() {
        // Descriptor only; QUERY_STATUS uses this to decide whether to stop.
        return tunnel != null;
    }

    public boolean hasLiveSession(boolean requireVerified) {
        // With requireVerified, startVerification must also have run for this service.
        return activeConfig != null && tunnel != null && (!requireVerified || verificationStarted);
    }

    public boolean canRestartInPlace() {
        // A restart needs a config and plan to rebuild the connect intent, and no stop requested.
        return activeConfig != null && activePlan != null && !stopRequested;
    }

    public boolean selectedApplicationsAvailable() {
        VpnAllowedApplicationPlan plan = activePlan;
        // No plan, or a full-device plan, counts as available.
        if (plan == null || plan.fullDevice) {
            return true;
        }
        for (Object name : plan.allowedApplications) {
            // getPackageInfo throws for a package that is not installed; one missing app makes the
            // whole selection unavailable.
            try {
                getPackageManager().getPackageInfo((String) name, 0);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    private String currentSessionId() {
        JSONObject config = activeConfig;
        // The null fallback gives null when vpn_session_id is absent.
        return config == null ? null : config.optString("vpn_session_id", null);
    }

    // ----- tunnel -----

    public void prepareConnect(JSONObject config, Snapshot2 network, int generation) {
        synchronized (lock) {
            // The generation check comes first, so a superseded connect never records its network.
            ensureConnectGeneration(generation);
            activeNetworkHandle = network == null ? null : network.handle;
            activeLinkConfig = network == null ? null : network.link;
        }
    }

    /** Builds the tun device: MTU 1280, IPv4 and IPv6 default routes, the app itself left out. */
    public EstablishedVpnTunnel establishTunnel(VpnAllowedApplicationPlan plan, boolean temporary) throws Exception {
        // temporary only changes the session name the system shows for the VPN.
        Builder builder = new Builder()
                .setSession(temporary ? "8tunnel Telegram" : "8tunnel")
                .setMtu(1280)
                .addAddress("10.111.222.1", 30)
                .addAddress("fd66:8e2f:1f3b::1", 126)
                .addRoute("0.0.0.0", 0)
                .addRoute("::", 0)
                .addDnsServer("10.111.222.2")
                .setBlocking(false);
        List<AndroidPackageUidBinding> bindings = new ArrayList<>();
        if (plan.fullDevice) {
            // Full device means every app but this one, so the app's own connections stay outside
            // the tunnel.
            builder.addDisallowedApplication(getPackageName());
        } else {
            for (Object name : plan.allowedApplications) {
                int uid;
                try {
                    // A package that is not installed is skipped instead of failing the build.
                    uid = getPackageManager().getApplicationInfo((String) name, 0).uid;
                } catch (android.content.pm.PackageManager.NameNotFoundException notInstalled) {
                    continue;
                }
                builder.addAllowedApplication((String) name);
                // Each binding records the package, its uid, the uid's name and every package
                // sharing that uid.
                bindings.add(new AndroidPackageUidBinding((String) name, uid, getPackageManager().getNameForUid(uid),
                        new LinkedHashSet<>(java.util.Arrays.asList(getPackageManager().getPackagesForUid(uid)))));
            }
            // A selective plan with none of its apps installed is refused instead of building a
            // tunnel that routes no app.
            if (bindings.isEmpty()) {
                throw new NoInstalledAppsException();
            }
        }
        // establish returns null when the app does not hold VPN permission.
        ParcelFileDescriptor descriptor = builder.establish();
        if (descriptor == null) {
            throw new IllegalStateException("VPN permission is not granted");
        }
        return new EstablishedVpnTunnel(descriptor, bindings);
    }

    public void releaseActiveTunnel() {
        TunnelTransport transport;
        ParcelFileDescriptor descriptor;
        // Fields are swapped out under lock; the transport is stopped and then the descriptor
        // closed after that, on the caller's thread.
        synchronized (lock) {
            transport = activeTransport;
            descriptor = tunnel;
            activeTransport = null;
            tunnel = null;
            active = false;
            transportReady = false;
            activeUidBindings = EmptyList.INSTANCE;
        }
        if (transport != null) {
            transport.stop();
        }
        closeQuietly(descriptor);
    }

    /**
     * Same pattern as releaseActiveTunnel for the pending pair an unfinished connect left behind.
     */
    public void clearPendingTunnel() {
        TunnelTransport transport;
        ParcelFileDescriptor descriptor;
        synchronized (lock) {
            transport = pendingTransport;
            descriptor = pendingDescriptor;
            pendingTransport = null;
            pendingDescriptor = null;
            pendingPlan = null;
            pendingUidBindings = EmptyList.INSTANCE;
        }
        if (transport != null) {
            transport.stop();
        }
        closeQuietly(descriptor);
    }

    /**
     * Close failures are swallowed so teardown goes on.
     */
    private static void closeQuietly(ParcelFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void setActiveConfig(JSONObject config) {
        synchronized (lock) {
            activeConfig = config;
            // Every change, clearing to null included, moves configGeneration on.
            configGeneration++;
        }
    }

    public boolean applyConfig(JSONObject config) {
        return applyConfig(config, false, false);
    }

    /**
     * Refuses with no active session or during a disconnect; replace swaps in the new config, and
     * restart then queues a reconnect through restartTunnel.
     */
    public boolean applyConfig(JSONObject config, boolean replace, boolean restart) {
        synchronized (lock) {
            if (activeConfig == null || stopping) {
                return false;
            }
            if (replace) {
                setActiveConfig(config);
            }
        }
        // The restart starts after the lock is left; restartTunnel still skips it if the config
        // was cleared meanwhile.
        if (restart) {
            restartConnection();
        }
        return true;
    }

    public boolean resumeSession(VpnAllowedApplicationPlan plan, JSONObject config, ActiveConnectionResumeOwner owner,
            boolean strict) throws Exception {
        // Connects on the calling thread with currentGeneration; the result is whether a tun
        // descriptor exists afterwards.
        if (plan == null || config == null) {
            return false;
        }
        connect(VpnIntents.buildConnectIntent(Companion, this, plan, config), currentGeneration);
        return hasActiveTunnel();
    }

    public static boolean setupTunnel(WelraLioVpnService service, int flags, int tunnelId, ParcelFileDescriptor tunFd,
            VpnAllowedApplicationPlan plan, AndroidRouteManifest manifest, JSONObject config) {
        try {
            // Built before the lock is taken; the checks below decide whether it is kept.
            TunnelTransport transport = new TunnelTransport(service, tunFd, plan, manifest, config, service.egressProbeExecutor, null);
            synchronized (service.lock) {
                // A newer tunnel id or a stop request refuses this setup, and the caller gets
                // false.
                if (tunnelId != service.tunnelGeneration || service.stopRequested) {
                    return false;
                }
                service.pendingTransport = transport;
            }
            // Started only after it is stored as pending, so a teardown from here on finds it in
            // pendingTransport.
            transport.start();
            return true;
        } catch (java.security.GeneralSecurityException | org.json.JSONException e) {
            // Key and config parse errors become unchecked exceptions.
            throw new IllegalStateException(e);
        }
    }

    public static void checkRollbackPath(WelraLioVpnService service, int sessionGeneration, Snapshot2 snapshot) {
        // Restarts only while the session generation still matches and the route identity of the
        // given snapshot differs from the current network's.
        if (sessionGeneration == service.sessionGeneration
                && !GatewayConfigKt.isSameRouteIdentity(snapshot, service.currentNetworkSnapshot())) {
            service.restartConnection();
        }
    }

    // ----- restart and recovery -----

    public void restartTunnel(String reason, Object extra) {
        // Nothing happens without an active config or after a stop request; reason becomes the
        // status reason code.
        if (activeConfig != null && !stopRequested) {
            restartSession(statusText("reasserting"), reason, false);
        }
    }

    public void restartConnection() {
        // restartOnNetworkChange, reconnect, handleNetworkChange and switchToNetwork all end here
        // with the network_changed reason.
        restartTunnel("network_changed", null);
    }

    public void restartOnNetworkChange() {
        restartConnection();
    }

    public void reconnect() {
        restartConnection();
    }

    public static void reconnect$default(WelraLioVpnService service, String message, boolean freshAuthority, int mask) {
        // A gateway-rebind restart with the caller's message; freshAuthority is stored and read by
        // canRebind.
        service.restartSession(message, "android_gateway_rebind", freshAuthority);
    }

    public static void scheduleRestart(WelraLioVpnService service, String reason, boolean immediate, int mask) {
        // restartPending marks a queued restart; 1 s later, or on the next loop turn when
        // immediate, it clears and restartTunnel runs with its usual checks.
        service.restartPending = true;
        service.handler.postDelayed(() -> {
            service.restartPending = false;
            service.restartTunnel(reason, null);
        }, immediate ? 0L : 1000L);
    }

    public void restartSession(String message, String reason, boolean freshAuthority) {
        JSONObject config = activeConfig;
        if (config == null) {
            return;
        }
        // Each call overwrites the flag, so canRebind stays false only until a restart without
        // fresh authority.
        freshAuthorityRequired = freshAuthority;
        publishStatus("recovering", message, config.optString("vpn_session_id"), null, reason);
        int generation;
        synchronized (lock) {
            // A new generation per restart; connect makes it the connectGeneration, so an older
            // restart still running fails its checks.
            generation = ++currentGeneration;
        }
        executor.execute(() -> {
            try {
                connectWith(generation, reason);
            } catch (Throwable t) {
                // Catches what escapes connect itself, such as the config being cleared before
                // this task ran.
                failConnect(t);
            }
        });
    }

    public void showReconnecting(String message, String reason) {
        publishStatus("recovering", message, currentSessionId(), null, reason);
    }

    public void scheduleRecovery(String serviceInstance) {
        // The session id is read when the 2 s delay ends, so the recovery targets whatever session
        // is current then.
        handler.postDelayed(() -> handleGatewayFailure(statusText("recovering"), currentSessionId(), false), 2000L);
    }

    public boolean isCurrentRecoveryConfig(JSONObject config) {
        JSONObject current = activeConfig;
        // Two configs match by vpn_session_id alone.
        return current != null && config != null
                && current.optString("vpn_session_id").equals(config.optString("vpn_session_id"));
    }

    public void excludeGateway(String gatewayId, JSONObject config) {
        // Appends to excluded_gateway_ids in the given config object itself, creating the array on
        // first use; repeated ids are appended again.
        if (config != null && gatewayId != null) {
            JSONArray excluded = config.optJSONArray("excluded_gateway_ids");
            if (excluded == null) {
                excluded = new JSONArray();
                try {
                    config.put("excluded_gateway_ids", excluded);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            excluded.put(gatewayId);
        }
    }

    public boolean canRebind(JSONObject config) {
        // A rebind needs a config, an active session, no stop request and no fresh-authority
        // requirement.
        return config != null && activeConfig != null && !stopRequested && !freshAuthorityRequired;
    }

    public JSONObject recoveryDetails() {
        // Status details while recovering: attempt, round and this instance's id.
        return new JSONObject(Map.of("recovery_attempt", recoveryAttempt, "recovery_round", recoveryRound,
                "service_instance_id", serviceInstanceId));
    }

    public void logRecoveryEvent(String event, JSONObject config) {
        Log.i("WelraLioVpnService", event + " " + (config == null ? "" : config.optString("vpn_session_id")));
    }

    public void recordFailureEvent(String event, JSONObject config) {
        logRecoveryEvent(event, config);
    }

    public void reportRecoveryBlocked(String message, String reasonCode) {
        publishStatus("recovering", message, currentSessionId(), recoveryDetails(), reasonCode);
    }

    /** 0 with no physical network, else the generation of the one the tunnel goes over. */
    public int physicalNetworkState() {
        // RecoveryPolicy reads 0 as offline and a value that differs from its episode's as a
        // network change.
        return currentNetworkSnapshot() == null ? 0 : networkEpoch;
    }

    public void publishRecoveryState(Boolean armed) {
        recoveryArmed = armed;
        // Resends the last status so the new flag is seen at once.
        refreshStatus();
    }

    public void failActiveSession(Throwable error) {
        // A null exception message becomes the text null.
        failSession(String.valueOf(error.getMessage()), currentSessionId(), "android_recovery_failed");
    }

    public void failConnect(Throwable error) {
        Log.w("WelraLioVpnService", "connect failed", error);
        failConnection(statusText("failed"), "android_connect_failed", true);
    }

    public void failConnection(String message, String reasonCode, boolean stop) {
        // Captured before the config is cleared so the failure still names the session; stop false
        // only publishes.
        String sessionId = currentSessionId();
        if (stop) {
            releaseActiveTunnel();
            clearPendingTunnel();
            setActiveConfig(null);
        }
        publishStatus("failed", message, sessionId, null, reasonCode);
        if (stop) {
            stopForeground(1);
            stopSelf();
        }
    }

    public void failSession(String message, String sessionId, String reasonCode) {
        // A null id fails whatever session is current; any other id must match it, or the call is
        // ignored.
        if (sessionId == null || sessionId.equals(currentSessionId())) {
            failConnection(message, reasonCode, true);
        }
    }

    public static void endSession(WelraLioVpnService service, String sessionId, String reasonCode, String message,
            Object extra, int mask) {
        service.failSession(message, sessionId, reasonCode);
    }

    public void handleGatewayFailure(String message, String sessionId, boolean strict) {
        handleGatewayFailure(message, sessionId, strict, null);
    }

    private void handleGatewayFailure(String message, String sessionId, boolean strict, String reasonCode) {
        // A failure for a session that is no longer current is dropped.
        if (sessionId != null && !sessionId.equals(currentSessionId())) {
            return;
        }
        // strict, or no config to recover with, ends the session as a gateway egress failure
        // instead of searching for another gateway.
        if (strict || activeConfig == null) {
            failConnection(message, FailureReason.GATEWAY_EGRESS.code, true);
            return;
        }
        int generation;
        synchronized (lock) {
            // Each recovery gets the next generation, which GatewayRecoveryTask carries.
            generation = ++recoveryGeneration;
        }
        publishStatus("recovering", message, sessionId, recoveryDetails(), reasonCode);
        // Runs on the main handler with the current gateway id, null when the config has none.
        handler.post(new GatewayRecoveryTask(this, generation, null, serviceInstanceId,
                activeConfig.optString("gateway_id", null)));
    }

    public void reportEgressFailure(JSONObject config, boolean recover, boolean notify) {
        // The recovery names the config's session, so handleGatewayFailure ignores a config that
        // is no longer current.
        if (recover) {
            handleGatewayFailure(statusText("recovering"), config == null ? null : config.optString("vpn_session_id"), false);
        }
    }

    public void reportError(String reasonCode, String message, String sessionId) {
        publishStatus("failed", message, sessionId, null, reasonCode);
    }

    public ActiveConnectionRepository activeConnectionRepository() {
        return (ActiveConnectionRepository) new ServiceFactory(this, 1).invoke();
    }

    public RecoverySeedStore recoverySeedStore() {
        // A new store over the application context on every call.
        return new RecoverySeedStore(new PersistentConnectionManager(getApplicationContext()));
    }

    public static boolean tryRestore(WelraLioVpnService service, String reason, String sessionId, String owner,
            Integer entitlementVersion, int mask) {
        return service.hasLiveSession(false);
    }

    public static void waitForSelectedApplications(WelraLioVpnService service) {
        // Retries in 5 s under SELECTED_APPLICATION_TOKEN, so a pending retry can be removed by
        // that token.
        service.handler.postDelayed(() -> service.restartTunnel("selected_application_available", null),
                SELECTED_APPLICATION_TOKEN, 5000L);
    }

    public static void onTunnelInactive(WelraLioVpnService service) {
        service.handleGatewayFailure(statusText("recovering"), service.currentSessionId(), false);
    }

    // ----- verification -----

    public void startProbe(JSONObject config, TunnelTransport transport, boolean serviceSample) {
        synchronized (lock) {
            // One probe at a time, and only for the active transport; a request for a replaced
            // transport is dropped.
            if (probeInFlight || transport != activeTransport) {
                return;
            }
            probeInFlight = true;
            lastProbeAt = SystemClock.uptimeMillis();
        }
        Snapshot2 network = currentNetworkSnapshot();
        // Captures the connection and tunnel generations, the session and gateway ids and whether
        // any network exists when the probe starts.
        ReconnectRunnable probe = new ReconnectRunnable(transport, this, network, true, serviceSample, connectionGeneration,
                tunnelGeneration, config.optString("vpn_session_id"), config.optString("gateway_id", null), network != null, config);
        egressProbeExecutor.execute(() -> {
            try {
                probe.run();
            } finally {
                // Cleared in finally, so a probe that throws does not block later probes.
                probeInFlight = false;
            }
        });
    }

    public void startVerification(JSONObject qualified, Snapshot2 network, JSONObject config, String message) {
        // From here hasLiveSession(true) accepts the session.
        verificationStarted = true;
        notifyTunnelStarted(qualified, network, config, message);
    }

    public void notifyTunnelStarted(JSONObject qualified, Snapshot2 network, JSONObject config, String message) {
        TunnelTransport transport = activeTransport;
        JSONObject receipt = null;
        // A receipt that cannot be built is swallowed and the status goes out with null details.
        try {
            receipt = transport == null ? null : transport.buildReceipt(activeEndpoint);
        } catch (Exception ignored) {
        }
        publishStatus("active_unverified", message, config == null ? null : config.optString("vpn_session_id"), receipt, null);
    }

    /**
     * The session's presence check: from the monitor loop once its interval has passed, at once when
     * the app asks (CHECK_SESSION_AUTHORITY, with retry). ConnectRunnable makes the session call on
     * the executor and posts its SessionOutcomeTask back here.
     */
    public void checkSessionAuthority(JSONObject config, boolean force, boolean withRetry) {
        synchronized (lock) {
            long now = SystemClock.elapsedRealtime();
            // Retried checks and monitor checks keep separate timestamps, so one kind never delays
            // the other.
            long checkedAt = withRetry ? persistentPresenceCheckAt : presenceCheckAt;
            // Skipped while a check is pending, or within 30 s of the last of its kind unless
            // forced: last at 100,000 ms and now 120,000 ms gives 20,000, below 30,000, so it is
            // skipped.
            if (config == null || presenceCheckPending || (!force && now - checkedAt < PRESENCE_INTERVAL_MS)) {
                return;
            }
            if (withRetry) {
                persistentPresenceCheckAt = now;
            } else {
                presenceCheckAt = now;
            }
            // No further check starts until this flag is cleared.
            presenceCheckPending = true;
            // Carries the session id, the current networkEpoch and the next presenceGeneration.
            executor.execute(new ConnectRunnable(this, withRetry, config.optString("vpn_session_id"), config,
                    networkEpoch, ++presenceGeneration));
        }
    }

    // ----- status -----

    public void refreshStatus() {
        // Resends the last status with the session id as of now.
        publishStatus(lastStatus, lastStatusMessage, currentSessionId(), lastDetails, lastReasonCode);
    }

    public static void publishStatus(WelraLioVpnService service, String status, String message, String sessionId,
            JSONObject details, String reasonCode, int mask) {
        // The static forms forward every argument but mask to the instance method.
        service.publishStatus(status, message, sessionId, details, reasonCode);
    }

    public static void publishStatus$default(WelraLioVpnService service, String status, String message, String sessionId,
            JSONObject details, String reasonCode, int mask) {
        service.publishStatus(status, message, sessionId, details, reasonCode);
    }

    public static void notifyStatus(WelraLioVpnService service, String status, String message, String sessionId,
            JSONObject details, String reasonCode, int mask) {
        service.publishStatus(status, message, sessionId, details, reasonCode);
    }

    /** Sends app.welralio.android.vpn.STATUS to the app and updates notification 1001. */
    public void publishStatus(String status, String message, String sessionId, JSONObject details, String reasonCode) {
        // Recorded before sending so refreshStatus can repeat it.
        lastStatus = status;
        lastStatusMessage = message;
        lastReasonCode = reasonCode;
        lastDetails = details;
        // setPackage limits delivery to this app.
        Intent intent = new Intent("app.welralio.android.vpn.STATUS").setPackage(getPackageName())
                .putExtra("runtime_status", status)
                .putExtra("runtime_status_message", message)
                .putExtra("runtime_status_reason_code", reasonCode)
                .putExtra("runtime_vpn_session_id", sessionId)
                .putExtra("persistent_connection_enabled",
                        new PersistentConnectionManager(getApplicationContext()).isIntentActive())
                .putExtra("system_always_on", isAlwaysOn())
                .putExtra("system_lockdown", isLockdownEnabled());
        if (details != null) {
            // The details travel as a JSON string.
            intent.putExtra("runtime_receipt", details.toString());
            if (details.has("telegram_attempt_digest")) {
                intent.putExtra("telegram_attempt_digest", details.optString("telegram_attempt_digest"));
            }
        }
        // The runtime authority: the handoff the tunnel runs (the app checks the receipt against its
        // session, placement and profile fields), without the credential's secret material.
        JSONObject config = activeConfig;
        if (config != null) {
            try {
                // A copy made by reparsing the JSON text, so removing keys leaves activeConfig
                // untouched.
                JSONObject authority = new JSONObject(config.toString());
                authority.remove("xray");
                authority.remove("credential_token");
                intent.putExtra("runtime_authority", authority.toString());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        sendBroadcast(intent);
        // disconnected leaves the notification alone; disconnect removes it with stopForeground.
        if (!"disconnected".equals(status)) {
            // With no message, the status's own text is shown.
            notificationManager().notify(NOTIFICATION_ID, buildStatusNotification(message != null ? message : statusText(status)));
        }
    }

    /** A runtime status in the app's own words, as its status line shows it (TunnelBroadcastReceiver). */
    private static String statusText(String status) {
        // Any status not listed, disconnected included, gets the default text; every text goes
        // through LocalizedStrings.
        return LocalizedStrings.getString(switch (status) {
            case "starting" -> "\u0417\u0430\u043f\u0443\u0441\u043a\u0430\u0435\u043c VPN";
            case "active_unverified" -> "VPN \u0437\u0430\u043f\u0443\u0449\u0435\u043d. \u0416\u0434\u0451\u043c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f \u0435\u0433\u043e \u0440\u0430\u0431\u043e\u0442\u044b";
            case "reasserting" -> "\u0421\u0435\u0442\u044c \u0441\u043c\u0435\u043d\u0438\u043b\u0430\u0441\u044c. \u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c \u0440\u0430\u0431\u043e\u0442\u0443 VPN \u0437\u0430\u043d\u043e\u0432\u043e";
            case "recovering" -> "\u041f\u043e\u0434\u0431\u0438\u0440\u0430\u0435\u043c \u0434\u0440\u0443\u0433\u043e\u0439 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440";
            case "rolled_back" -> "\u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e. \u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c \u0440\u0430\u0431\u043e\u0442\u0443 VPN \u0437\u0430\u043d\u043e\u0432\u043e";
            case "fail_closed" -> "VPN \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d. \u041f\u0440\u044f\u043c\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0434\u043b\u044f \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0433\u043e \u0442\u0440\u0430\u0444\u0438\u043a\u0430 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u043e.";
            case "failed" -> "VPN \u043d\u0435 \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u043b\u0441\u044f. \u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0437\u0430\u043a\u0440\u044b\u0442\u043e";
            case "telegram_bootstrap" -> "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c Telegram \u0447\u0435\u0440\u0435\u0437 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u044b\u0439 VPN";
            case "telegram_bootstrap_ended" -> "\u0412\u0440\u0435\u043c\u0435\u043d\u043d\u043e\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0432\u0445\u043e\u0434 \u0447\u0435\u0440\u0435\u0437 Telegram.";
            default -> "8tunnel \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d \u0438 \u043d\u0435 \u0443\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u0442 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435\u043c.";
        });
    }

    // ----- notifications -----

    public NotificationManager notificationManager() {
        return getSystemService(NotificationManager.class);
    }

    /**
     * Both channels are created in every onCreate: low importance for the ongoing status, high for
     * alerts.
     */
    public void refreshNotificationChannels() {
        notificationManager().createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW));
        notificationManager().createNotificationChannel(
                new NotificationChannel(ALERT_CHANNEL_ID, "VPN alerts", NotificationManager.IMPORTANCE_HIGH));
    }

    public Notification buildNotification(String title, String text) {
        // Records what was shown; false marks it as no alert.
        lastNotificationContent = new Triple(title, text, Boolean.FALSE);
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, WelraLioMainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    public Notification buildAlertNotification(String text) {
        lastNotificationContent = new Triple("8tunnel", text, Boolean.TRUE);
        // Alerts are not ongoing and open nothing when tapped.
        return new Notification.Builder(this, ALERT_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle("8tunnel")
                .setContentText(text)
                .build();
    }

    public Notification buildStatusNotification(String text) {
        return buildNotification("8tunnel", text);
    }

    // ----- networks -----

    /** Network events reach the tunnel through a NetworkChangeCallback of a new callback generation. */
    private void registerNetworkChangeCallback() {
        // Unregisters first so only one callback is active; the new generation lets
        // onNetworkUsable ignore events from older callbacks.
        unregisterNetworkChangeCallback();
        NetworkChangeCallback callback;
        synchronized (lock) {
            callback = new NetworkChangeCallback(this, ++callbackGeneration);
            networkChangeCallback = callback;
        }
        // Only non-VPN networks with internet, so the tunnel's own network is never reported;
        // events arrive on the main handler.
        getSystemService(ConnectivityManager.class).registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build(), callback, handler);
    }

    private void unregisterNetworkChangeCallback() {
        NetworkChangeCallback callback;
        synchronized (lock) {
            callback = networkChangeCallback;
            networkChangeCallback = null;
            // Bumped even when no callback is registered, so events already queued from an old one
            // fail the generation test.
            callbackGeneration++;
        }
        if (callback != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(callback);
        }
    }

    public Snapshot2 currentNetworkSnapshot() {
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        // The system's default network; with none the snapshot is null.
        Network network = connectivity == null ? null : connectivity.getActiveNetwork();
        if (network == null) {
            return null;
        }
        LinkProperties properties = connectivity.getLinkProperties(network);
        // Carries networkEpoch, the physical-network generation this snapshot belongs to.
        return new Snapshot2(network.getNetworkHandle(), properties == null ? null : readLinkConfig(properties), networkEpoch);
    }

    public Snapshot2 currentNetwork() {
        return currentNetworkSnapshot();
    }

    public Snapshot2 currentSnapshot() {
        return currentNetworkSnapshot();
    }

    public Snapshot2 boundNetwork() {
        return currentNetworkSnapshot();
    }

    /**
     * The type of the network under the tunnel (the underlying network when one is set, else the
     * active one), as the connection check records and shows it: wifi, cellular, ethernet or other.
     */
    public static String currentNetworkKey(WelraLioVpnService service) {
        ConnectivityManager connectivity = service.getSystemService(ConnectivityManager.class);
        Network network = connectivity == null ? null : connectivity.getActiveNetwork();
        Long underlying = service.underlyingNetworkHandle;
        if (connectivity != null && underlying != null) {
            for (Network candidate : connectivity.getAllNetworks()) {
                // Searches all networks for the underlying handle; if it is gone, the active
                // network is used.
                if (candidate.getNetworkHandle() == underlying) {
                    network = candidate;
                }
            }
        }
        NetworkCapabilities capabilities = network == null ? null : connectivity.getNetworkCapabilities(network);
        if (capabilities == null) {
            return "other";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ethernet" : "other";
    }

    public void invalidateNetwork() {
        synchronized (lock) {
            // A new epoch and no handle: the next network reported available takes over the live
            // tunnel in onNetworkAvailable.
            networkEpoch++;
            activeNetworkHandle = null;
        }
    }

    public void useUnderlyingNetwork(Network network) {
        underlyingNetworkHandle = network.getNetworkHandle();
        underlyingValidated = true;
        // Tells the system which network carries the VPN's traffic.
        setUnderlyingNetworks(new Network[] {network});
    }

    public void clearUnderlyingNetwork() {
        underlyingNetworkHandle = null;
        underlyingLink = null;
        underlyingValidated = false;
        // null hands the choice back to the system's default network.
        setUnderlyingNetworks(null);
    }

    public void refreshUnderlyingNetwork() {
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        if (network != null) {
            useUnderlyingNetwork(network);
        } else {
            clearUnderlyingNetwork();
        }
    }

    public void switchToNetwork(Network network) {
        useUnderlyingNetwork(network);
        restartConnection();
    }

    public void onNetworkAvailable(Network network) {
        networkTracker.put(network.getNetworkHandle());
        synchronized (lock) {
            // The tunnel lost its network (NetworkChangeCallback invalidated it): it goes on over this one.
            if (activeConfig != null && tunnel != null && activeNetworkHandle == null && !stopRequested) {
                activeNetworkHandle = network.getNetworkHandle();
                // switchToNetwork makes it the underlying network and queues a restart on the
                // executor.
                switchToNetwork(network);
                return;
            }
        }
        // Otherwise the network only becomes the underlying one, with no restart.
        useUnderlyingNetwork(network);
    }

    public static void onNetworkUsable(WelraLioVpnService service, Network network, int generation) {
        // Events from a callback of an older generation are dropped.
        if (generation == service.callbackGeneration) {
            service.onNetworkAvailable(network);
        }
    }

    public boolean isUsableNetwork(ConnectivityManager connectivity, Network network) {
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
        return capabilities != null && isUsableNetwork(capabilities);
    }

    public void handleNetworkUnavailable() {
        // Only reports recovering with the reasserting text; nothing restarts here.
        publishStatus("recovering", statusText("reasserting"), currentSessionId(), null, "android_network_unavailable");
    }

    public void handleNetworkLoss() {
        handleNetworkUnavailable();
    }

    public void handleNetworkLost() {
        handleNetworkUnavailable();
    }

    public void handleNetworkChange() {
        restartConnection();
    }

    public String findTunnelInterfaceName() {
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        for (Network network : connectivity.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
            LinkProperties properties = connectivity.getLinkProperties(network);
            // The first network with a VPN transport; null when there is none.
            if (capabilities != null && properties != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return properties.getInterfaceName();
            }
        }
        return null;
    }

    public static boolean hasUsableInternet(NetworkCapabilities capabilities) {
        // Requires validation, where isUsableNetwork requires not-VPN.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean isUsableNetwork(NetworkCapabilities capabilities) {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
    }

    public static boolean readCapabilities(NetworkCapabilities capabilities) {
        return hasUsableInternet(capabilities);
    }

    public static LinkConfig readLinkConfig(LinkProperties properties) {
        // TreeSets keep the address and route texts sorted, so equal links give equal sets
        // whatever order the system lists them in.
        Set<String> addresses = new java.util.TreeSet<>();
        for (LinkAddress address : properties.getLinkAddresses()) {
            addresses.add(address.toString());
        }
        Set<String> routes = new java.util.TreeSet<>();
        boolean ipv4Default = false;
        for (RouteInfo route : properties.getRoutes()) {
            routes.add(route.toString());
            // True when any default route is IPv4.
            ipv4Default |= route.isDefaultRoute() && route.getDestination().getAddress() instanceof java.net.Inet4Address;
        }
        android.net.IpPrefix nat64 = properties.getNat64Prefix();
        return new LinkConfig(properties.getInterfaceName(), addresses, routes, nat64 == null ? null : nat64.toString(), ipv4Default);
    }

    public static LinkSnapshot snapshotOf(LinkProperties properties) {
        List<String> dns = new ArrayList<>();
        for (InetAddress address : properties.getDnsServers()) {
            dns.add(address.getHostAddress());
        }
        List<String> routes = new ArrayList<>();
        for (RouteInfo route : properties.getRoutes()) {
            routes.add(route.toString());
        }
        return new LinkSnapshot(properties.getInterfaceName(), properties.getPrivateDnsServerName(),
                properties.isPrivateDnsActive(), dns, routes);
    }

    public static void clearRegionSearch(JSONObject config) {
        // Changes the given config object itself.
        if (config != null) {
            config.remove("region_search");
        }
    }

    public static String countryLabel(JSONObject config) {
        // Empty when there is no config or no region_id.
        return config == null ? "" : config.optString("region_id");
    }

    public static String describeFailover(JSONObject from, JSONObject to) {
        return countryLabel(from) + " -> " + countryLabel(to);
    }
}
