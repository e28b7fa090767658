/*
 * Runs one of several deferred tasks, chosen by kind, when invoked as a Kotlin Function0. The
 * tasks are: applying an access termination from a background worker, recovering a VPN tunnel with
 * stored authorization, reacting to a network change in the VPN service, applying an access-check
 * result on the main activity, uploading device capabilities, and opening a sample map dialog.
 * Constructors fill five untyped slots and each case casts them back, so every kind depends on the
 * slot layout its constructor used. Tunnel recovery runs a fixed chain: read recovery state, fetch
 * and persist entitlements, register the device, pick a gateway, start a session, then store the
 * credential. Any throwable that escapes a case leaves invoke unchanged through sneakyThrow.
 */
package app.access;

import app.android.control.AccessTermination;
import app.android.control.AuthSession;
import app.android.control.ConnectParams;
import app.android.control.CorrelationContext;
import app.android.control.DeviceCapabilityReport;
import app.android.control.DeviceIdentity;
import app.android.control.DeviceRegistrar;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import app.android.control.FailedGatewayTracker;
import app.android.control.FailedHandoffCleanup;
import app.android.control.GatewayFailureObservation;
import app.android.control.GatewayFailureRecorder;
import app.android.control.GatewaySelection;
import app.android.control.HexDigest;
import app.android.control.OperationBudget;
import app.android.control.PhysicalNetworkFunction;
import app.android.control.SessionRoutingVerifier;
import app.android.control.AndroidConnectWorkflowResult;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.work.Worker;

import app.api.ApiClient;
import app.api.ApiException;
import app.api.BillingApi;
import app.api.VpnSessionApi;
import app.api.DispatchTask;
import app.api.GatewayApi;

import app.connection.ActiveTunnelReference;
import app.connection.CredentialVault;
import app.connection.PersistentConnectionReader;
import app.connection.ProtectedStateStore;
import app.connection.StoredCredential;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.billing.AccessStatusRefreshWorker;
import app.welralio.android.vpn.WelraLioVpnService;

import app.billing.AndroidRecoveredTunnel;
import app.billing.AndroidTunnelStateReader;
import app.billing.AuthorizedRecovery;
import app.billing.EnsureCurrentAction;
import app.billing.EntitlementJsonAdapter;
import app.billing.GatewayConfigKt;
import app.billing.NetworkWatcher;
import app.billing.RecoveryUnavailableException;
import app.billing.Snapshot2;
import app.billing.TunnelRecoveryState;
import app.billing.VpnIntents;

import app.devicelink.DeferredAction;
import app.log.MessagingHelpers;
import app.soldafen.QualityCapabilities;
import app.tunnel.vpn.RegionSelection;
import app.tunnel.vpn.SettingsStore;
import app.tunnel.vpn.VpnSessionManager;
import app.vpn.RouteMode;
import app.vpn.VpnAllowedApplicationPlan;

import app.welralio.ui.AccountAction;
import app.welralio.ui.ActivityActionRunnable2;
import app.welralio.ui.ActivityDismissListener2;
import app.welralio.ui.DialogClickListener;
import app.welralio.ui.FirstLaunchGuideView;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.MainActivityAction4;
import app.welralio.ui.OrbitRegionPresentation;
import app.welralio.ui.ProfileRegistry;
import app.welralio.ui.SessionState;
import app.welralio.ui.TitledAlertDialogBuilder;
import app.welralio.ui.VpnMessages2;
import app.welralio.ui.AccountOperationToken;

import util.AndroidUpdateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * Implements Function0 so an instance can be handed to Kotlin code as a no-argument callback. The
 * returned object depends on kind: a Boolean for kind 0, an AndroidRecoveredTunnel for kind 1, and
 * Unit for the rest.
 */
public final class RecoveryTask implements Function0 {
    // Selects which of the deferred tasks below this instance runs.
    public final int kind;
    /**
     * Slots first to fifth hold each kind's arguments, and which slot holds what differs by
     * constructor. For example, kind 3 keeps its JSON payload in fifth while kind 4 keeps it in
     * fourth. Each case reads the slots with unchecked casts, so a mismatched layout fails with
     * ClassCastException inside invoke.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Stores arguments in the order given. Kinds 1, 2 and the default branch have no dedicated
     * constructor, so callers must place values in exactly the slots those cases cast.
     */
    public RecoveryTask(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
    }

    /**
     * Builds the kind 3 access-check completion. The termination goes to fourth and the status
     * JSON to fifth, the reverse of parameter order, matching the casts in case 3. The termination
     * may be null; case 3 tests for that before using it.
     */
    public RecoveryTask(WelraLioMainActivity welraLioMainActivity, app.welralio.ui.AccountOperationToken accountOperationToken, app.android.control.EntitlementSnapshot entitlementSnapshot, JSONObject jSONObject, app.android.control.AccessTermination accessTermination) {
        this.kind = 3;
        this.first = welraLioMainActivity;
        this.second = accountOperationToken;
        this.third = entitlementSnapshot;
        this.fifth = jSONObject;
        this.fourth = accessTermination;
    }

    /**
     * Builds the kind 4 capability upload. The device id string goes to second and the account
     * token to third, swapped against parameter order to match the casts in case 4.
     */
    public RecoveryTask(WelraLioMainActivity welraLioMainActivity, app.welralio.ui.AccountOperationToken accountOperationToken, String str, JSONObject jSONObject, app.android.control.DeviceCapabilityReport deviceCapabilityReport) {
        this.kind = 4;
        this.first = welraLioMainActivity;
        this.third = accountOperationToken;
        this.second = str;
        this.fourth = jSONObject;
        this.fifth = deviceCapabilityReport;
    }

    /**
     * Builds the kind 0 termination handler. The connection id goes to second, the tag to third
     * and the termination to fourth, the layout case 0 reads.
     */
    public RecoveryTask(AccessStatusRefreshWorker accessStatusRefreshWorker, String str, app.android.control.AccessTermination accessTermination, String str2, VpnSessionManager vpnSessionManager) {
        this.kind = 0;
        this.first = accessStatusRefreshWorker;
        this.second = str;
        this.fourth = accessTermination;
        this.third = str2;
        this.fifth = vpnSessionManager;
    }

    @Override
    public final Object invoke() {
        try {
            Object outcome;
            switch (this.kind) {
                case 0:
                    // Kind 0 applies a termination inside the background worker. It first finds
                    // the newest entitlement version known locally, from the active tunnel
                    // reference and from the stored version, so that a stale termination can be
                    // ignored.
                    String tag = (String) this.third;
                    VpnSessionManager sessionManager = (VpnSessionManager) this.fifth;
                    Worker worker = (AccessStatusRefreshWorker) this.first;
                    Context appContext = worker.getApplicationContext();
                    String connectionId = (String) this.second;
                    ActiveTunnelReference activeTunnel = PersistentConnectionReader.activeTunnelReference(appContext, connectionId);
                    Integer activeGeneration = activeTunnel != null ? Integer.valueOf(activeTunnel.entitlementVersion) : null;
                    // Collects both candidate versions, drops nulls and takes the maximum. For
                    // example, tunnel 5 and stored 7 give 7; tunnel null and stored 4 give 4; both
                    // null give null, which disables the staleness check.
                    Integer[] generations = new Integer[2];
                    generations[0] = activeGeneration;
                    Context workerContext = worker.getApplicationContext();
                    generations[1] = PersistentConnectionReader.entitlementVersion(workerContext, connectionId);
                    Integer latestGeneration = (Integer) CollectionsKt.maxOrNull(ArraysKt.filterNotNullTo(generations, new ArrayList<>()));
                    AccessTermination termination = (AccessTermination) this.fourth;
                    int sequence = termination.entitlementVersion;
                    boolean handled;
                    // A termination older than the latest known version is reported as handled
                    // without changing anything; for example, sequence 6 against latest 7 returns
                    // true. An equal sequence, 7 against 7, is not stale and goes on to clear
                    // state.
                    if (latestGeneration != null && sequence < latestGeneration.intValue()) {
                        handled = true;
                    } else {
                        Object cleared;
                        // Clears the resume record and the persistent-intent record for this
                        // connection, each through its own store instance. A throw from either
                        // update is caught and turned into a failure value, so the worker still
                        // gets a Boolean rather than an exception.
                        try {
                            Context applicationContext = workerContext.getApplicationContext();
                            Object companion = ProtectedStateStore.Companion;
                            Context applicationContext1 = applicationContext.getApplicationContext();
                            ProtectedStateStore resumeStore = new ProtectedStateStore(applicationContext1);
                            Context applicationContext2 = workerContext.getApplicationContext();
                            ProtectedStateStore intentStore = new ProtectedStateStore(applicationContext2);
                            resumeStore.update("active_connection_resume", new WriteFilter(2, connectionId, tag));
                            cleared = intentStore.update("persistent_connection_intent", new WriteFilter(3, connectionId, tag));
                        } catch (Throwable th) {
                            cleared = MessagingHelpers.toFailure(th);
                        }
                        // Only the caught throw or the second update's return value is examined;
                        // the first update's return value is not checked.
                        boolean clearFailed = cleared instanceof Result.Failure;
                        boolean started;
                        // With a live tunnel, the VPN service is sent an intent carrying the
                        // termination reason, message, epoch state JSON and sequence. A throw from
                        // startService counts as not started. Without a tunnel nothing needs
                        // signalling, so the step counts as done.
                        if (activeTunnel != null) {
                            String tunnelId = activeTunnel.vpnSessionId;
                            Object startResult;
                            try {
                                VpnIntents serviceBridge = WelraLioVpnService.Companion;
                                startResult = workerContext.startService(VpnIntents.buildStartIntent(workerContext, tunnelId, termination.reasonCode, termination.userMessage, ((SessionHolder) sessionManager.context).epochState.toJson(), (long) sequence));
                            } catch (Throwable th) {
                                startResult = MessagingHelpers.toFailure(th);
                            }
                            started = !(startResult instanceof Result.Failure);
                        } else {
                            started = true;
                        }
                        // Returns false when either the clear or the service start failed, and
                        // true only when both went through.
                        handled = !clearFailed && started;
                    }
                    return handled;
                case 1:
                    // Kind 1 recovers a tunnel from stored recovery state. It is a long chain of
                    // blocking network calls and store writes, and ensureNotSuperseded with the
                    // same budget and deferred action runs between consecutive steps, so each step
                    // is re-validated before the next one starts.
                    VpnSessionManager vpnSessionManager = (VpnSessionManager) this.first;
                    JSONObject jSONObject = (JSONObject) this.second;
                    VpnAllowedApplicationPlan vpnAllowedApplicationPlan = (VpnAllowedApplicationPlan) this.third;
                    DeferredAction deferredAction = (DeferredAction) this.fourth;
                    OperationBudget operationBudget = (OperationBudget) this.fifth;
                    VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                    TunnelRecoveryState readRecoveryState = ((AndroidTunnelStateReader) vpnSessionManager.authStore).readRecoveryState();
                    // Without stored recovery state there is no device or authorization to recover
                    // with, so the task fails before any network call.
                    if (readRecoveryState == null) {
                        throw new RecoveryUnavailableException();
                    }
                    AuthorizedRecovery createApiClient = vpnSessionManager.createApiClient(readRecoveryState);
                    VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                    // Entitlements are fetched with the recovered client and parsed before any
                    // lock is taken, so the network call never runs while syncLock is held.
                    EntitlementSnapshot parseEntitlement = EntitlementSupport.parseEntitlement(BillingApi.fetchEntitlements(createApiClient.api.client));
                    VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                    AndroidTunnelStateReader androidTunnelStateReader = (AndroidTunnelStateReader) vpnSessionManager.authStore;
                    AuthSession session = (AuthSession) createApiClient.currentAuth.getSession();
                    androidTunnelStateReader.getClass();
                    Object syncLock = EntitlementSupport.syncLock;
                    // The session check and the entitlement write both happen under syncLock, so a
                    // stored session change cannot slip in between them. If the session no longer
                    // matches, the fetched entitlement belongs to another authorization and the
                    // task aborts with IOException.
                    synchronized (syncLock) {
                        if (!androidTunnelStateReader.matchesStoredSession(session)) {
                            throw new IOException("Android recovery authorization changed before persistence");
                        }
                        ProtectedStateStore store = androidTunnelStateReader.store;
                        Function1 isCurrent = new EntitlementJsonAdapter(parseEntitlement, session);
                        Function1 withEntitlement = new EntitlementJsonAdapter(session, parseEntitlement);
                        store.getClass();
                        boolean stored;
                        // Here syncLock is always taken before ProtectedStateStore.LOCK; taking
                        // them in the opposite order on another path could deadlock. isCurrent
                        // decides from the stored entitlement whether it may be replaced; when it
                        // returns false the write is skipped and the task aborts below.
                        synchronized (ProtectedStateStore.LOCK) {
                            JSONObject entitlement = store.readObject("entitlement");
                            if (!(Boolean) isCurrent.invoke(entitlement)) {
                                stored = false;
                            } else {
                                store.writeObject("entitlement", (JSONObject) withEntitlement.invoke(entitlement));
                                stored = true;
                            }
                        }
                        if (!stored) {
                            throw new IOException("Android recovery entitlement was superseded");
                        }
                    }
                    // The session is read again after persistence and is the one later passed to
                    // ConnectParams.
                    AuthSession session2 = (AuthSession) createApiClient.currentAuth.getSession();
                    GatewayApi gatewayApi = createApiClient.api;
                    VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                    DeviceRegistrar deviceRegistrar = new DeviceRegistrar(gatewayApi);
                    String str = readRecoveryState.device.id;
                    // Build.VERSION.RELEASE can be null, in which case the numeric SDK level is
                    // sent as the OS version string, for example "34".
                    String str2 = Build.VERSION.RELEASE;
                    if (str2 == null) {
                        str2 = String.valueOf(Build.VERSION.SDK_INT);
                    }
                    DeviceIdentity register = deviceRegistrar.register(str, null, str2, new CorrelationContext(7, null, null));
                    VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                    AndroidTunnelStateReader androidTunnelStateReader2 = (AndroidTunnelStateReader) vpnSessionManager.authStore;
                    AuthSession session3 = (AuthSession) createApiClient.currentAuth.getSession();
                    androidTunnelStateReader2.getClass();
                    // The device identity is written under the same syncLock session check as the
                    // entitlement. A session change between registration and this point aborts
                    // with IOException instead of storing an identity under a different tenant.
                    synchronized (syncLock) {
                        if (!androidTunnelStateReader2.matchesStoredSession(session3)) {
                            throw new IOException("Android recovery authorization changed before persistence");
                        }
                        ProtectedStateStore identityStore = androidTunnelStateReader2.store;
                        // Records the registration result together with the tenant id of the
                        // checked session, under the fixed environment value prod.
                        JSONObject deviceIdentity = new JSONObject().put("environment", "prod").put("tenant_id", session3.tenant.id)
                                .put("install_id", register.installId).put("install_id_hash", register.installIdHash).put("device_id", register.deviceID)
                                .put("authorization_state", register.authorizationState).put("capability_hash", register.capabilityHash);
                        identityStore.writeObject("device_identity", deviceIdentity);
                    }
                    String optString = jSONObject.optString("profile_ref");
                    String optString2 = jSONObject.optString("profile_ref_type");
                    String optString3 = jSONObject.optString("preferred_region_id");
                    // The profile reference must pass isPlainText, and its type must be exactly
                    // built_in or custom; any other type stops recovery with
                    // IllegalArgumentException before a profile is fetched.
                    if (!EntitlementSupport.isPlainText(optString) || !ArraysKt.toSet(new String[]{"built_in", "custom"}).contains(optString2)) {
                        throw new IllegalArgumentException("Recovery profile authority is missing");
                    }
                    // A concrete region is required. The reg_auto value is rejected along with
                    // anything isPlainText refuses, so recovery never resolves a region by itself.
                    if (!EntitlementSupport.isPlainText(optString3) || optString3.equals("reg_auto")) {
                        throw new IllegalArgumentException("Recovery region authority is missing");
                    }
                    int optInt = jSONObject.optInt("failover_attempt_in_cycle", 1);
                    // Clamps the failover attempt to at least 1: stored 0 or -3 becomes 1, stored
                    // 4 stays 4, and a missing key defaults to 1.
                    int i = optInt >= 1 ? optInt : 1;
                    // requested_route_mode wins; route_mode is read only as the fallback when
                    // requested_route_mode is absent.
                    RouteMode routeMode = RouteMode.parser.parseRouteMode(jSONObject.optString("requested_route_mode", jSONObject.optString("route_mode")));
                    VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                    String str3 = routeMode.wireName;
                    // profile_manifest is preferred over route_manifest. Only its udp_required
                    // flag, defaulting to false, affects the profile request.
                    JSONObject optJSONObject = jSONObject.optJSONObject("profile_manifest");
                    if (optJSONObject == null) {
                        optJSONObject = jSONObject.optJSONObject("route_manifest");
                    }
                    JSONObject fetchProfile$default = GatewayApi.fetchProfile(gatewayApi, optString, optString2, str3, optJSONObject != null ? optJSONObject.optBoolean("udp_required", false) : false, null, 16);
                    VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                    // A single elapsedRealtime reading is shared by parsing, pruning, selection
                    // and recording, so all failure-age decisions in this pass use one instant.
                    // This clock keeps counting through sleep and is not moved by wall-clock
                    // changes.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    FailedGatewayTracker parseFailedGateways = EntitlementSupport.parseFailedGateways(jSONObject, elapsedRealtime);
                    // The controller's exclusion is honoured only when it names the current
                    // gateway. For example, excluded g1 with gateway_id g1 keeps g1, while
                    // excluded g1 with gateway_id g2 discards it.
                    String optString4 = jSONObject.optString("controller_excluded_gateway_id");
                    if (!EntitlementSupport.isPlainText(optString4) || !optString4.equals(jSONObject.optString("gateway_id"))) {
                        optString4 = null;
                    }
                    // The flag is written into the config before region parsing so that the
                    // selection sees it. It is true when the controller excluded the current
                    // gateway or when that gateway is among the recent failures still left after
                    // pruning.
                    jSONObject.put("exclude_current_gateway", optString4 != null || parseFailedGateways.pruneAndListFailures(elapsedRealtime).contains(jSONObject.optString("gateway_id")));
                    RegionSelection parseRegionSelection = EntitlementSupport.parseRegionSelection(jSONObject);
                    GatewaySelection gatewaySelection = parseRegionSelection.selectGateway(fetchProfile$default, elapsedRealtime);
                    parseRegionSelection.writeTo(jSONObject);
                    // When selection had to fall back to excluded gateways, the failure history is
                    // wiped and the flag is reduced to the controller's exclusion alone. The
                    // controller-excluded gateway is then recorded again below, so it survives the
                    // wipe.
                    if (gatewaySelection.retryExcludedGateways) {
                        parseFailedGateways.failedAtByGateway.clear();
                        jSONObject.put("exclude_current_gateway", optString4 != null);
                    }
                    if (optString4 != null) {
                        parseFailedGateways.recordFailure(elapsedRealtime, optString4);
                    }
                    // The pruned failure set goes to both ConnectParams and the credential config,
                    // and the history is written back into the recovery JSON.
                    Set<String> pruneAndListFailures = parseFailedGateways.pruneAndListFailures(elapsedRealtime);
                    parseFailedGateways.writeFailuresTo(jSONObject, elapsedRealtime);
                    String str4 = gatewaySelection.regionID;
                    Set set = null;
                    // Exact-app routing needs a package set. Built-in profiles take it from
                    // ProfileRegistry, and an empty result is treated the same as none and aborts.
                    // Custom profiles read it from route_manifest, and any other profile type
                    // aborts.
                    if (routeMode == RouteMode.EXACT_APP) {
                        if (optString2.equals("built_in")) {
                            set = CollectionsKt.toSet(ProfileRegistry.getProfilePackages(optString));
                            if (set.isEmpty()) {
                                set = null;
                            }
                            if (set == null) {
                                throw new IllegalStateException("Recovery exact-app profile has no trusted Android package set");
                            }
                        } else {
                            if (!optString2.equals("custom")) {
                                throw new IllegalStateException("Recovery exact-app profile type is unsupported");
                            }
                            JSONObject optJSONObject2 = jSONObject.optJSONObject("route_manifest");
                            if (optJSONObject2 == null) {
                                throw new IllegalStateException("Recovery exact-app manifest is missing");
                            }
                            set = MessagingHelpers.manifestFromJson(optJSONObject2).allPackages();
                        }
                    }
                    PhysicalNetworkFunction physicalNetworkFunction = new PhysicalNetworkFunction(vpnSessionManager, 5);
                    SessionRoutingVerifier sessionRoutingVerifier = new SessionRoutingVerifier(gatewayApi, physicalNetworkFunction, null, 124);
                    boolean optBoolean = jSONObject.optBoolean("strict_mode", true);
                    // The allowed-application plan is copied into a set for ConnectParams. The
                    // exact-app set, if any, is passed separately as another argument.
                    Set<String> allowedApps = CollectionsKt.toSet(vpnAllowedApplicationPlan.allowedApplications);
                    boolean z = gatewaySelection.retryExcludedGateways;
                    Set set2 = GatewayFailureObservation.reasonCodes;
                    GatewayFailureObservation failureObservation = GatewayFailureRecorder.fromConfig(jSONObject);
                    ConnectParams connectParams = new ConnectParams(session2, register, optString, optString2, parseEntitlement, str4, routeMode, optBoolean, allowedApps, null, set, pruneAndListFailures, failureObservation, operationBudget, z, 41472);
                    // ConnectParams is built first and then copied with the device-resolved
                    // gateway configuration filled in, so resolveForDevice sees every other
                    // parameter.
                    ConnectParams build = ConnectParams.copy$default(connectParams, null, null, null, GatewayConfigKt.resolveForDevice((Context) vpnSessionManager.context, connectParams), null, false, false, 122879);
                    AndroidConnectWorkflowResult startSessionBlocking;
                    try {
                        // The session is started through the connection-bundle call, with
                        // EnsureCurrentAction checking supersession during the start.
                        startSessionBlocking = sessionRoutingVerifier.startSessionBlocking(build, new CorrelationContext(7, null, null), null, new EnsureCurrentAction(operationBudget, deferredAction, 0));
                    } catch (ApiException e3) {
                        // Older controllers without connection bundles fall back to the plain session start.
                        if ((!ArraysKt.toSet(new Integer[]{404, 405, 501}).contains(Integer.valueOf(e3.statusCode)) || e3.reason != null)
                                && !ArraysKt.toSet(new String[]{"sessions.connection_bundle_unsupported", "CONNECTION_BUNDLE_UNSUPPORTED"}).contains(e3.reason)) {
                            // Falls back to the plain start when the status is 404, 405 or 501
                            // with no reason, or when the reason is one of the two
                            // unsupported-bundle codes. For example, 404 with a null reason falls
                            // back, 404 with any other reason rethrows, and 500 with
                            // CONNECTION_BUNDLE_UNSUPPORTED falls back.
                            throw e3;
                        }
                        startSessionBlocking = sessionRoutingVerifier.startSession(build, new CorrelationContext(7, null, null), null, new EnsureCurrentAction(operationBudget, deferredAction, 1));
                    }
                    // Holds the credential config once it exists. Cleanup receives it even when
                    // the failure happened before assignment, in which case it is still null.
                    Ref.ObjectRef objectRef = new Ref.ObjectRef();
                    try {
                        VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                        JSONObject buildCredentialConfig = GatewayConfigKt.buildCredentialConfig((Context) vpnSessionManager.context, startSessionBlocking, jSONObject.optBoolean("strict_mode", true), optString3, routeMode, str4, pruneAndListFailures, i);
                        String optString5 = jSONObject.optString("failover_from_region_id");
                        // The failover origin region prefers failover_from_region_id and falls
                        // back to the current region_id; if neither is plain text, nothing is
                        // added.
                        String str5 = EntitlementSupport.isPlainText(optString5) ? optString5 : null;
                        if (str5 == null) {
                            String optString6 = jSONObject.optString("region_id");
                            str5 = EntitlementSupport.isPlainText(optString6) ? optString6 : null;
                        }
                        if (str5 != null) {
                            buildCredentialConfig.put("failover_from_region_id", str5);
                        }
                        String optString7 = jSONObject.optString("failover_from_region_display_name");
                        String str6 = EntitlementSupport.isPlainText(optString7) ? optString7 : null;
                        if (str6 == null) {
                            String optString8 = jSONObject.optString("region_display_name");
                            if (EntitlementSupport.isPlainText(optString8)) {
                                str6 = optString8;
                            }
                        }
                        if (str6 != null) {
                            // The origin display name follows the same fallback chain and is cut
                            // to at most 80 characters; for example, a 95-character name keeps its
                            // first 80.
                            buildCredentialConfig.put("failover_from_region_display_name", StringsKt.take(str6, 80));
                        }
                        objectRef.element = buildCredentialConfig;
                        VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                        // Region selection and failure history are copied into the new config, so
                        // the next recovery starts from this pass's choices.
                        parseRegionSelection.writeTo(buildCredentialConfig);
                        parseFailedGateways.writeFailuresTo(buildCredentialConfig, SystemClock.elapsedRealtime());
                        String optString9 = buildCredentialConfig.optString("credential_id");
                        // Secret material is read from credential_grant when present, otherwise
                        // from the credential object itself. A missing secret_material block is
                        // stored as an empty JSON object.
                        JSONObject optJSONObject3 = startSessionBlocking.credential.optJSONObject("credential_grant");
                        if (optJSONObject3 == null) {
                            optJSONObject3 = startSessionBlocking.credential;
                        }
                        JSONObject optJSONObject4 = optJSONObject3.optJSONObject("secret_material");
                        if (optJSONObject4 == null) {
                            optJSONObject4 = new JSONObject();
                        }
                        long j = buildCredentialConfig.getLong("credential_expires_at_epoch_ms");
                        // The session is checked once more immediately before the credential is
                        // saved, so a sign-out or account switch during session start aborts the
                        // handoff.
                        if (!((AndroidTunnelStateReader) vpnSessionManager.authStore).matchesStoredSession((AuthSession) createApiClient.currentAuth.getSession())) {
                            throw new IllegalStateException("Android recovery authorization changed before tunnel handoff");
                        }
                        CredentialVault credentialVault = (CredentialVault) vpnSessionManager.helperStore;
                        String secretMaterial = optJSONObject4.toString();
                        char[] cArr = HexDigest.HEX_DIGITS;
                        // The stored credential keeps expiry, credential id, secret material and a
                        // SHA-256 hex digest of the exact config text. Any later change to the
                        // config produces a different digest.
                        String configDigest = HexDigest.sha256Hex(buildCredentialConfig.toString());
                        credentialVault.saveCredential(new StoredCredential(j, optString9, secretMaterial, configDigest));
                        VpnSessionManager.ensureNotSuperseded(operationBudget, deferredAction);
                        return new AndroidRecoveredTunnel(startSessionBlocking, buildCredentialConfig);
                    } catch (Exception e) {
                        JSONObject optJSONObject5 = startSessionBlocking.credential.optJSONObject("credential_grant");
                        JSONObject credentialGrant = optJSONObject5 == null ? startSessionBlocking.credential : optJSONObject5;
                        ThreadLocal threadLocal = OperationBudget.currentOperation;
                        EntitlementSupport.runGuarded(new FailedHandoffCleanup(vpnSessionManager, objectRef, credentialGrant, startSessionBlocking, createApiClient, register));
                        throw e;
                    }
                case 2:
                    // Kind 2 handles a network change inside the VPN service. Networks using
                    // transport 4, NetworkCapabilities.TRANSPORT_VPN, are ignored, so the tunnel's
                    // own network never triggers a restart.
                    NetworkCapabilities networkCapabilities = (NetworkCapabilities) this.first;
                    if (!networkCapabilities.hasTransport(4)) {
                        Network network = (Network) this.third;
                        Snapshot2 snapshot2 = (Snapshot2) this.second;
                        // With a snapshot present, only the network it recorded is considered;
                        // with no snapshot, any non-VPN network is.
                        if (snapshot2 == null || network.getNetworkHandle() == snapshot2.handle) {
                            NetworkWatcher networkWatcher = (NetworkWatcher) this.fourth;
                            Long l = networkWatcher.networkHandle;
                            long networkHandle = network.getNetworkHandle();
                            WelraLioVpnService welraLioVpnService = (WelraLioVpnService) this.fifth;
                            // On a new handle the service restarts only if an earlier handle was
                            // already recorded. The first observation just records the handle and
                            // clears the stored link.
                            if (l == null || l.longValue() != networkHandle) {
                                if (networkWatcher.networkHandle != null) {
                                    VpnIntents vpnIntents = WelraLioVpnService.Companion;
                                    welraLioVpnService.restartOnNetworkChange();
                                }
                                networkWatcher.networkHandle = Long.valueOf(network.getNetworkHandle());
                                networkWatcher.link = null;
                            }
                            VpnIntents vpnIntents2 = WelraLioVpnService.Companion;
                            welraLioVpnService.getClass();
                            // Even without a handle change, a network whose capabilities
                            // isUsableNetwork rejects also triggers a restart.
                            if (!WelraLioVpnService.isUsableNetwork(networkCapabilities)) {
                                welraLioVpnService.restartOnNetworkChange();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 3:
                    AtomicLong atomicLong = WelraLioMainActivity.OPERATION_SEQUENCE;
                    // Kind 3 applies a finished access check on the activity. The running flag is
                    // cleared first, so the checks below see the check as finished.
                    WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.first;
                    app.welralio.ui.AccountOperationToken accountOperationToken = (app.welralio.ui.AccountOperationToken) this.second;
                    welraLioMainActivity.state.accessCheckRunning = false;
                    // A deferred action waiting for this check runs once, and only if the account
                    // token still matches the current account generation and tenant.
                    if (welraLioMainActivity.doInBackground) {
                        welraLioMainActivity.doInBackground = false;
                        MainActivityAction4 pendingAction = new MainActivityAction4(welraLioMainActivity, 17);
                        welraLioMainActivity.runIfAccountCurrent(accountOperationToken.generation, accountOperationToken.tenantID, pendingAction);
                    }
                    boolean accountPlanChanged = welraLioMainActivity.accountPlanChanged((EntitlementSnapshot) this.third);
                    Handler handler = welraLioMainActivity.mainHandler;
                    // With no plan change, the screen is redrawn if resumed and a refresh is
                    // posted when one is due; nothing else changes.
                    if (!accountPlanChanged) {
                        boolean refreshNeeded = welraLioMainActivity.shouldScheduleRefresh();
                        if (welraLioMainActivity.resumed) {
                            welraLioMainActivity.refreshScreen();
                        }
                        if (refreshNeeded) {
                            handler.post(new ActivityActionRunnable2(welraLioMainActivity, 10));
                        }
                    } else {
                        JSONObject jSONObject2 = (JSONObject) this.fifth;
                        // A changed plan applies the subscription status and saves pending state
                        // before the connection-related checks read the session state.
                        boolean applySubscriptionStatus = welraLioMainActivity.applySubscriptionStatus(jSONObject2, false);
                        welraLioMainActivity.savePendingState();
                        app.welralio.ui.SessionState sessionState = welraLioMainActivity.state;
                        String userId;
                        // Treats the session as in use when it is busy, allowed to connect,
                        // allowed on the local network, on the connecting screen, or carrying a
                        // plain-text user id.
                        boolean z2 = sessionState.isBusy || sessionState.isConnectAllowed || sessionState.isLocalNetworkAllowed || sessionState.screen == app.welralio.ui.Screen.CONNECTING || ((userId = sessionState.userId) != null && EntitlementSupport.isPlainText(userId));
                        AccessTermination accessTermination = (AccessTermination) this.fourth;
                        // A termination is applied to the connection only when one came with the
                        // result and the session counts as in use.
                        if (accessTermination != null && z2) {
                            welraLioMainActivity.applyConnectionRequest(accessTermination.reasonCode, false, accessTermination);
                        }
                        // If the status was not applied and no access timeline can be parsed, the
                        // primary transport is marked temporarily unavailable and the serverRegion
                        // field gets a localized notice to refresh.
                        if (!applySubscriptionStatus && AccessStatusKt.parseAccessTimeline(jSONObject2) == null) {
                            sessionState.primaryTransport = AccessState.TEMPORARILY_UNAVAILABLE;
                            LocalizedStrings localizedStrings = LocalizedStrings.instance;
                            sessionState.serverRegion = LocalizedStrings.getString("Получены не все данные о доступе. Обновите статус.");
                        }
                        boolean refreshNeeded2 = welraLioMainActivity.shouldScheduleRefresh();
                        // When no refresh is due, the session is idle and the main screen is
                        // shown, a deviceLocale value matching either plan-check message in the
                        // current language is replaced by a completion text.
                        if (!refreshNeeded2 && !z2 && sessionState.screen == app.welralio.ui.Screen.MAIN) {
                            VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                            if (ArraysKt.toSet(new String[]{VpnMessages2.localize("Checking plan status…", "Проверяем статус тарифа…"), VpnMessages2.localize("Couldn't check your plan. The VPN isn't connected. Check your internet and try again.", "Не удалось проверить тариф. VPN не подключён. Проверьте интернет и попробуйте снова.")}).contains(sessionState.deviceLocale)) {
                                LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                                sessionState.setDeviceLocale(LocalizedStrings.getString("Готово"));
                            }
                        }
                        if (welraLioMainActivity.resumed) {
                            welraLioMainActivity.refreshScreen();
                        }
                        SharedPreferences sharedPreferences = welraLioMainActivity.getSharedPreferences("welralio_android", 0);
                        // Offers the notification prompt only on SDK 33 and later, the level where
                        // notifications became a runtime permission. It also requires that both
                        // preference flags are unset, no first launch is pending, activityVisible
                        // is false and the permission is missing.
                        if (!sharedPreferences.getBoolean("welralio.permissions.automatic_setup_shown", false) && !sharedPreferences.getBoolean("welralio.permissions.education_completed", false) && !welraLioMainActivity.firstLaunchPending && !welraLioMainActivity.activityVisible && Build.VERSION.SDK_INT >= 33 && !welraLioMainActivity.hasNotificationPermission()) {
                            Dialog dialog = welraLioMainActivity.activeDialog;
                            // A further gate requires no dialog showing, a session cache, a ready
                            // account and no earlier permission request. The created dialog is
                            // stored as activeDialog, so the check above blocks a second prompt
                            // while it is open.
                            if (!(dialog != null && dialog.isShowing()) && welraLioMainActivity.state.sessionCache != null && welraLioMainActivity.isAccountReady() && !welraLioMainActivity.getSharedPreferences("welralio_android", 0).getBoolean("notification_permission_requested", false)) {
                                TitledAlertDialogBuilder createDialogBuilder = welraLioMainActivity.createDialogBuilder();
                                LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                                createDialogBuilder.setTitle(LocalizedStrings.getString("Напоминания о подписке"));
                                AlertDialog create = createDialogBuilder.setMessage(LocalizedStrings.getString("Разрешите уведомления, чтобы получать напоминания об окончании доступа и начале оплаченного периода.")).setNegativeButton(LocalizedStrings.getString("Не сейчас"), new DialogClickListener(welraLioMainActivity, 1)).setPositiveButton(LocalizedStrings.getString("Разрешить"), new DialogClickListener(welraLioMainActivity, 2)).create();
                                create.setOnDismissListener(new ActivityDismissListener2(welraLioMainActivity));
                                create.show();
                                welraLioMainActivity.activeDialog = create;
                            }
                        }
                        // At most one follow-up is posted: action 10 when a refresh is due,
                        // otherwise action 11 when the activity is resumed.
                        if (refreshNeeded2) {
                            handler.post(new ActivityActionRunnable2(welraLioMainActivity, 10));
                        }
                        if (welraLioMainActivity.resumed && !refreshNeeded2) {
                            handler.post(new ActivityActionRunnable2(welraLioMainActivity, 11));
                        }
                    }
                    return Unit.INSTANCE;
                case 4:
                    // Kind 4 sends the device capability report with a PUT to the device's
                    // capabilities path.
                    WelraLioMainActivity welraLioMainActivity2 = (WelraLioMainActivity) this.first;
                    String str7 = (String) this.second;
                    JSONObject jSONObject3 = (JSONObject) this.fourth;
                    AtomicLong atomicLong2 = WelraLioMainActivity.OPERATION_SEQUENCE;
                    try {
                        List knownCapabilities = QualityCapabilities.KNOWN_CAPABILITIES;
                        VpnSessionApi deviceApi = welraLioMainActivity2.getDependencies().deviceApi;
                        CorrelationContext correlationContext = new CorrelationContext(7, null, null);
                        deviceApi.getClass();
                        // The device id is path-encoded, so reserved characters cannot change
                        // which resource is addressed.
                        String path = "/v1/devices/" + AndroidUpdateUtils.encodePathSegment(str7) + "/capabilities";
                        String baseUrl = deviceApi.baseUrl;
                        outcome = QualityCapabilities.isAccepted(ApiClient.requestWithDefaults(deviceApi.http, "PUT", baseUrl, path, jSONObject3, correlationContext, null, null, 448));
                    } catch (Throwable th) {
                        outcome = MessagingHelpers.toFailure(th);
                    }
                    // A thrown request counts the same as a rejected report. The follow-up
                    // AccountAction runs only when the server accepted the report and the account
                    // token is still current.
                    if ((Boolean) (outcome instanceof Result.Failure ? Boolean.FALSE : outcome)) {
                        welraLioMainActivity2.runIfAccountCurrent(((app.welralio.ui.AccountOperationToken) this.third).generation, ((app.welralio.ui.AccountOperationToken) this.third).tenantID, new AccountAction(welraLioMainActivity2, str7, (app.android.control.DeviceCapabilityReport) this.fifth));
                    }
                    return Unit.INSTANCE;
                default:
                    // The default branch maps region presentations to their ids and opens the
                    // sample map dialog with both the list and the ids.
                    List<OrbitRegionPresentation> list = (List) this.first;
                    // collectionSizeOrDefault returns the list's size for a List, so the array is
                    // presized to hold exactly one id per region.
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        arrayList.add(((OrbitRegionPresentation) it.next()).id);
                    }
                    WelraLioMainActivity welraLioMainActivity3 = (WelraLioMainActivity) this.second;
                    DispatchTask dispatchTask = (DispatchTask) this.fifth;
                    FirstLaunchGuideView.showSampleMapDialog(list, welraLioMainActivity3, (FirstLaunchGuideView) this.third, (SettingsStore) this.fourth, dispatchTask, arrayList);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Catches everything a case throws, including IOException and ApiException from kind
            // 1, and rethrows the same object, because Function0.invoke declares no checked
            // exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged from a method that cannot declare them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); no
        // RuntimeException is ever created.
        throw (T) thrown;
    }
}
