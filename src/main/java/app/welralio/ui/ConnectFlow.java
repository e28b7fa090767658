/*
 * Runs four jobs for the main activity, chosen by the mode field: the connect flow, applying a
 * loaded plan list, showing a connection phase, and finishing a custom-app save. The connect flow
 * validates the auth session, entitlement and device in order. It then loops over gateway
 * attempts, retrying with backoff, until a grant is built, stored and handed to the VPN start
 * task. Every job first checks that its account and generation still match the activity, so work
 * from a superseded attempt or request stops quietly. Shared state lives on the activity:
 * connectionAttempt, connectLock, entitlementCacheRejected and SessionState. UI changes from the
 * connect flow are sent back through runOnMain as new instances in mode 2.
 */
package app.welralio.ui;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import app.api.GatewayApi;
import app.api.BillingApi;
import app.api.VpnSessionApi;
import app.welralio.android.WelraLioMainActivity;
import billing.BillingFeatures;
import app.devicelink.ActionTask;
import app.devicelink.MainActivityTask;
import app.android.control.AndroidConnectWorkflowResult;
import app.android.control.AuthSession;
import app.android.control.ConnectParams;
import app.android.control.SessionRoutingVerifier;
import app.android.control.ProviderSwitch;
import app.android.control.ConnectHelpers;
import app.android.control.ConnectTimer;
import app.android.control.ConnectionEvent;
import app.android.control.CorrelationContext;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSnapshot;
import app.android.control.FailedGatewayTracker;
import app.android.control.RoutingException;
import app.android.control.HexDigest;
import app.android.control.OperationBudget;
import app.android.control.GatewaySelection;
import control.RetryWindow;
import app.android.control.RoutingContext;
import app.android.control.SessionEndTracker;
import app.android.control.TenantContext;
import app.connection.CredentialVault;
import app.connection.PersistentConnectionManager;
import app.connection.RouteSpec;
import app.connection.ProtectedStateStore;
import app.connection.StoredCredential;
import app.tunnel.vpn.RegionSelection;
import app.update.DispatchRunnable;
import app.vpn.ProfileRouteResolver;
import app.vpn.RouteMode;
import app.vpn.VpnAllowedApplicationPlan;
import app.billing.GatewayConfigKt;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.random.Random;
import kotlin.text.StringsKt;

import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import kotlin.ResultKt;

/**
 * Work item of the main activity; {@link #mode} selects the job:
 * 0 runs the connect flow, 1 applies loaded plans, 2 shows a connection phase,
 * 3 finishes saving the custom app selection.
 */
public final class ConnectFlow implements Function0 {
    /**
     * Picks the branch in invoke(); the two specialised constructors fix it to 3 or 0, and modes 1
     * and 2 come from the general constructor.
     */
    public final int mode;
    /**
     * Compared with activity.connectionAttempt in modes 0, 2 and 3, and with
     * activity.plansRequestId in mode 1; a mismatch means the result belongs to an older attempt
     * or request and is dropped.
     */
    public final int generation;
    public final WelraLioMainActivity activity;
    /**
     * The account token in modes 0, 2 and 3; in mode 1 it is the subscription JSONObject passed to
     * applySubscription.
     */
    public final Object subject;
    /**
     * Mode-dependent: the SessionEndTracker (0), the loaded plan list (1), the TunnelState to show
     * (2), or the save error, null on success (3).
     */
    public final Object payload;
    /**
     * Mode-dependent: the shared handoff flag (0), a value whose non-null state decides which plan
     * error is shown (1), a Function0 yielding the status text (2), or the app set shown before
     * the save (3).
     */
    public final Object extra;

    /**
     * General form used for modes 1 and 2, where the three Object slots carry the per-mode values
     * described on the fields.
     */
    public ConnectFlow(int generation, WelraLioMainActivity activity, Object subject, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.generation = generation;
        this.activity = activity;
        this.subject = subject;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Builds the mode 3 job that reports the outcome of saving the custom app selection;
     * previousApps is restored if the save failed.
     */
    public ConnectFlow(WelraLioMainActivity activity, AccountOperationToken account, int generation, Exception error, Set previousApps) {
        this.mode = 3;
        this.activity = activity;
        this.subject = account;
        this.generation = generation;
        this.payload = error;
        this.extra = previousApps;
    }

    /**
     * Builds the mode 0 connect flow; handoffStarted is shared with the caller and is set to true
     * only once the VPN start task has been posted.
     */
    public ConnectFlow(AccountOperationToken account, WelraLioMainActivity activity, int generation, SessionEndTracker endTracker, Ref.BooleanRef handoffStarted) {
        this.mode = 0;
        this.subject = account;
        this.activity = activity;
        this.generation = generation;
        this.payload = endTracker;
        this.extra = handoffStarted;
    }

    @Override
    public final Object invoke() {
        try {
            switch (mode) {
                case 0: {
                    AccountOperationToken account = (AccountOperationToken) subject;
                    WelraLioMainActivity activity = this.activity;
                    int generation = this.generation;
                    SessionEndTracker endTracker = (SessionEndTracker) payload;
                    Ref.BooleanRef handoffStarted = (Ref.BooleanRef) extra;
                    // Every blocking step below is followed by this same account-and-generation
                    // check, so a newer connect attempt or an account change stops this flow at
                    // the next checkpoint.
                    if (Intrinsics.areEqual(account, activity.currentAccount()) && generation == activity.connectionAttempt) {
                        ConnectTimer timer = activity.connectTimer;
                        CorrelationContext correlation;
                        String attemptId;
                        // The timer's attempt id ties server calls to this attempt when a timer
                        // exists; otherwise a context without an id is used.
                        if (timer != null && (attemptId = timer.attemptId) != null) {
                            correlation = new CorrelationContext(6, attemptId, null);
                        } else {
                            correlation = new CorrelationContext(7, null, null);
                        }
                        // Runs before any network work, so an invalid session fails the flow
                        // before entitlement or device calls are made.
                        AuthSession authSession = activity.requireValidSession();
                        ConnectTimer authTimer = activity.connectTimer;
                        if (authTimer != null) {
                            authTimer.markStage(ConnectionEvent.AUTH_VALIDATED);
                        }
                        Ref.ObjectRef entitlementRef = new Ref.ObjectRef();
                        // A cached subscription is reused only when it is both active and allowed
                        // to connect; otherwise, or when nothing is cached, a fresh one is
                        // fetched.
                        EntitlementSnapshot cachedEntitlement = activity.state.subscriptionState;
                        if (cachedEntitlement != null) {
                            if (!cachedEntitlement.active || !cachedEntitlement.canConnect) {
                                cachedEntitlement = null;
                            }
                            if (cachedEntitlement == null) {
                                cachedEntitlement = activity.fetchEntitlement(correlation);
                            }
                        } else {
                            cachedEntitlement = activity.fetchEntitlement(correlation);
                        }
                        // Held in a Ref so the retry loop can replace it after a refused cached
                        // entitlement and later reads see the new value.
                        entitlementRef.element = cachedEntitlement;
                        if (Intrinsics.areEqual(account, activity.currentAccount()) && generation == activity.connectionAttempt) {
                            ConnectTimer entitlementTimer = activity.connectTimer;
                            if (entitlementTimer != null) {
                                entitlementTimer.markStage(ConnectionEvent.ENTITLEMENT_VALIDATED);
                            }
                            EntitlementSnapshot entitlement = (EntitlementSnapshot) entitlementRef.element;
                            // A fresh entitlement that still cannot connect skips the connect path
                            // and hands the Ref to MainActivityTask on the main thread.
                            if (entitlement.active && entitlement.canConnect) {
                                DeviceIdentity knownDevice = activity.state.installation;
                                // Asks for a device refresh unless the stored installation reports
                                // status "active"; a missing installation also forces a refresh.
                                boolean refreshDevice = !Intrinsics.areEqual(knownDevice != null ? knownDevice.status : null, "active");
                                AccountOperationToken currentAccount = activity.currentAccount();
                                // The account can vanish between the earlier check and here; the
                                // thrown SessionMissingException is what mode 3 and the caller
                                // treat as signed out.
                                if (currentAccount == null) {
                                    throw new SessionMissingException();
                                }
                                DeviceIdentity device = activity.registerDevice(currentAccount, refreshDevice, correlation);
                                if (Intrinsics.areEqual(account, activity.currentAccount()) && generation == activity.connectionAttempt) {
                                    ConnectTimer deviceTimer = activity.connectTimer;
                                    if (deviceTimer != null) {
                                        deviceTimer.markStage(ConnectionEvent.DEVICE_VALIDATED);
                                    }
                                    // Any failure from updateEnded is caught and discarded, so the
                                    // flow continues; the attempt check afterwards still stops it
                                    // if the attempt was replaced meanwhile.
                                    if (endTracker != null) {
                                        try {
                                            endTracker.updateEnded(new ConnectionTask2(account, activity, generation),
                                                    new ActionTask(activity, endTracker, device, authSession, 4));
                                        } catch (Throwable t) {
                                            ResultKt.createFailure(t);
                                        }
                                        if (!Intrinsics.areEqual(account, activity.currentAccount()) || generation != activity.connectionAttempt) {
                                            return Unit.INSTANCE;
                                        }
                                    }
                                    VpnAllowedApplicationPlan routingPolicy = activity.state.lastSearch;
                                    Set policyRoutes;
                                    if (routingPolicy != null) {
                                        policyRoutes = CollectionsKt.toSet(routingPolicy.allowedApplications);
                                    } else {
                                        policyRoutes = null;
                                    }
                                    // Without a stored plan the route set is empty, never null,
                                    // because ConnectParams receives it directly.
                                    Set routes = policyRoutes == null ? EmptySet.INSTANCE : policyRoutes;
                                    SessionState state = activity.state;
                                    // The profile key comes from publicKey, falling back to
                                    // phoneNumber when publicKey is null or blank; "custom_apps"
                                    // selects the user's own app list.
                                    String profileId = state.publicKey;
                                    if (profileId == null || StringsKt.isBlank(profileId)) {
                                        profileId = state.phoneNumber;
                                    }
                                    // For custom apps the route key comes from
                                    // customAppsRouteKey() and the profile type is forced to
                                    // "custom", so findProfile's type is used only for built-in
                                    // profiles.
                                    boolean customApps = Intrinsics.areEqual(profileId, "custom_apps");
                                    String routeProfile;
                                    if (customApps) {
                                        routeProfile = activity.customAppsRouteKey();
                                    } else {
                                        routeProfile = profileId;
                                    }
                                    if (Intrinsics.areEqual(account, activity.currentAccount()) && generation == activity.connectionAttempt) {
                                        ProfileOption profile = activity.state.findProfile(profileId);
                                        String profileType = customApps ? "custom" : profile.profileType;
                                        // Allowed apps follow the route mode: custom selection,
                                        // the registry's packages for EXACT_APP, or null, which
                                        // leaves the app list unrestricted.
                                        RouteMode routeMode = ProfileRouteResolver.resolveBuiltInRouteMode(routeProfile, profileType, false);
                                        Set allowedApps;
                                        if (customApps) {
                                            allowedApps = CollectionsKt.toSet(activity.state.selectedAppIds);
                                        } else if (routeMode == RouteMode.EXACT_APP) {
                                            allowedApps = CollectionsKt.toSet(ProfileRegistry.getProfilePackages(profileId));
                                        } else {
                                            allowedApps = null;
                                        }
                                        // EXACT_APP with no apps would route nothing, so the flow
                                        // fails here with a localized error instead of starting an
                                        // empty tunnel.
                                        if (routeMode == RouteMode.EXACT_APP && (allowedApps == null || allowedApps.isEmpty())) {
                                            String message = LocalizedStrings.getString("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u0434\u043b\u044f \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a")
                                                    .toString();
                                            throw new IllegalArgumentException(message);
                                        }
                                        String regionId = activity.selectedRegionId();
                                        String paramsProfileType = customApps ? "custom" : profile.profileType;
                                        EntitlementSnapshot paramsEntitlement = (EntitlementSnapshot) entitlementRef.element;
                                        SessionState settings = activity.state;
                                        // Strict mode and the pinned region are read once for the
                                        // base params; the pinned region also disables region
                                        // fallback on the first attempt.
                                        boolean strictMode = settings.isRedirecting;
                                        String pinnedRegionId = settings.manualRegion;
                                        String requestedRegion = pinnedRegionId;
                                        // Base parameters for every attempt; each attempt copies
                                        // them with its own region, exclusions, route and budget
                                        // instead of mutating them.
                                        ConnectParams params = new ConnectParams(authSession, device, routeProfile, paramsProfileType,
                                                paramsEntitlement, regionId, routeMode, strictMode, routes, requestedRegion, allowedApps,
                                                null, null, null, false, 129024);
                                        // Records gateway failures for this flow only, so
                                        // exclusions never carry over to a later connect flow.
                                        FailedGatewayTracker gatewayTracker = new FailedGatewayTracker(0);
                                        ConnectionTask2 attemptTask = new ConnectionTask2(generation, activity, account);
                                        String lastRegion = regionId;
                                        // A value of -1 means no retry window is open; it is set
                                        // on the next attempt and reset to -1 when retries reset.
                                        long retryWindowStart = -1L;
                                        JSONObject grant = null;
                                        String routeKey = null;
                                        // Remembers the last phase posted to the UI so repeated
                                        // failures do not post the same phase again.
                                        TunnelState shownPhase = null;
                                        RegionSelection regionFallback = null;
                                        boolean entitlementRefreshed = false;
                                        OperationBudget budget = null;
                                        int failureCount = 0;
                                        AndroidConnectWorkflowResult result = null;
                                        // Each pass either runs an attempt or, when the previous
                                        // pass produced a result, performs the handoff; every exit
                                        // is a break, a return or a throw.
                                        while (true) {
                                            // Result is non-null only after a pass reached the
                                            // continue at the end of a successful attempt, so this
                                            // branch runs on the pass after success.
                                            if (result != null) {
                                                // A gateway was obtained: store the credential and hand the tunnel over.
                                                Exception handoffError = null;
                                                if (grant != null) {
                                                    ConnectTimer attemptTimer = activity.connectTimer;
                                                    if (attemptTimer != null) {
                                                        try {
                                                            // Timing fields are added to the grant before it is
                                                            // digested and persisted, so the stored record and
                                                            // the digest include them.
                                                            grant.put("connection_attempt_id", attemptTimer.attemptId)
                                                                    .put("connection_attempt_started_uptime_ms", attemptTimer.startTime)
                                                                    .put("connection_attempt_last_stage_uptime_ms", attemptTimer.lastStageTime);
                                                        } catch (Exception e) {
                                                            handoffError = e;
                                                            grant = null;
                                                        }
                                                    }
                                                    if (handoffError == null) {
                                                        try {
                                                            // The credential id comes from the grant, while the
                                                            // secret comes from the nested credential_grant when
                                                            // present, else the whole credential object.
                                                            String credentialId = grant.optString("credential_id");
                                                            JSONObject credentialGrant = result.credential.optJSONObject("credential_grant");
                                                            if (credentialGrant == null) {
                                                                credentialGrant = result.credential;
                                                            }
                                                            JSONObject secretMaterial = credentialGrant.optJSONObject("secret_material");
                                                            // Missing secret material is stored as an empty JSON
                                                            // object rather than failing the handoff.
                                                            if (secretMaterial == null) {
                                                                secretMaterial = new JSONObject();
                                                            }
                                                            CredentialVault vault = activity.credentialVault();
                                                            String secret = secretMaterial.toString();
                                                            String grantDigest = HexDigest.digest(grant.toString());
                                                            // getLong throws when the expiry field is missing or
                                                            // not numeric, which turns into a handoff error and
                                                            // triggers the revoke path below.
                                                            long expiresAt = grant.getLong("credential_expires_at_epoch_ms");
                                                            vault.store(new StoredCredential(expiresAt, credentialId, secret, grantDigest));
                                                        } catch (Exception e) {
                                                            handoffError = e;
                                                        }
                                                    }
                                                } else {
                                                    handoffError = new IllegalArgumentException("Required value was null.");
                                                }
                                                if (handoffError == null) {
                                                    String credentialId = grant.optString("credential_id");
                                                    // A newer attempt started while this one was storing
                                                    // the credential: the cancellation is reported and
                                                    // the loop ends without starting the tunnel.
                                                    if (generation != activity.connectionAttempt) {
                                                        activity.reportConnectEvent(new JSONObject(grant.toString()),
                                                                "android_connect_cancelled", authSession, device.deviceID);
                                                        break;
                                                    }
                                                    boolean persisted;
                                                    // Writing the persistent intent happens under
                                                    // connectLock. The state is written only while this
                                                    // attempt is current, not disconnecting, Stay connected
                                                    // is on and the activity is not stopping.
                                                    synchronized (activity.connectLock) {
                                                        // The same lock guards the checks and the write, so
                                                        // a disconnect or a newer attempt cannot slip in
                                                        // between them.
                                                        if (generation == activity.connectionAttempt && !activity.disconnecting
                                                                && activity.state.isCompleted && !activity.isStopping()) {
                                                            Object saved;
                                                            try {
                                                                PersistentConnectionManager manager = activity.persistentConnectionManager();
                                                                TenantContext tenant = authSession.tenant;
                                                                String accountId = tenant.tenantId;
                                                                String installationId = tenant.userId;
                                                                VpnAllowedApplicationPlan grantPolicy = result.allowedApplicationPlan;
                                                                JSONObject intent = RouteSpec.buildRecord(accountId, installationId,
                                                                        grantPolicy, grant);
                                                                ProtectedStateStore store = manager.prefs;
                                                                store.put("persistent_connection_intent", intent, false);
                                                                saved = Boolean.TRUE;
                                                            } catch (Throwable t) {
                                                                saved = ResultKt.createFailure(t);
                                                            }
                                                            // A thrown write becomes a Result.Failure, which
                                                            // maps to false; a successful write yields true.
                                                            persisted = (Boolean) (saved instanceof Result.Failure ? Boolean.FALSE : saved);
                                                        } else {
                                                            // Skipping the write is not treated as a failure:
                                                            // persisted is true and the handoff below still
                                                            // runs.
                                                            persisted = true;
                                                        }
                                                    }
                                                    // A failed intent write is reported and a
                                                    // main-thread action runs, and the flow ends before
                                                    // the tunnel is started.
                                                    if (!persisted) {
                                                        activity.reportConnectEvent(new JSONObject(grant.toString()),
                                                                "android_persistent_state_failed", authSession, device.deviceID);
                                                        activity.runOnMain(new MainActivityAction(activity, 2));
                                                        break;
                                                    }
                                                    // Set before posting so the caller sees that the
                                                    // tunnel handoff is underway even if the posted task
                                                    // has not run yet.
                                                    handoffStarted.element = true;
                                                    DispatchRunnable handoff = new DispatchRunnable(activity, grant, authSession, device, 2);
                                                    // The handoff runnable is published in dispatchSlot
                                                    // and also passed to VpnStartTask, which runs later
                                                    // on the main handler.
                                                    activity.dispatchSlot.set(handoff);
                                                    activity.mainHandler.post(new VpnStartTask(activity, handoff, generation, grant,
                                                            authSession, device, result, credentialId));
                                                    break;
                                                }
                                                // Handoff failed: revoke the credential and end the server session before failing.
                                                JSONObject credentialGrant = result.credential.optJSONObject("credential_grant");
                                                if (credentialGrant == null) {
                                                    credentialGrant = result.credential;
                                                }
                                                String failedCredentialId = null;
                                                // The grant's credential id is preferred; when it is
                                                // absent or empty, the id inside credential_grant,
                                                // or the whole credential, is used instead.
                                                if (grant != null) {
                                                    failedCredentialId = grant.optString("credential_id");
                                                    if (failedCredentialId != null && !ConnectHelpers.hasValue(failedCredentialId)) {
                                                        failedCredentialId = null;
                                                    }
                                                }
                                                if (failedCredentialId == null) {
                                                    failedCredentialId = credentialGrant.optString("credential_id");
                                                    if (!ConnectHelpers.isSet(failedCredentialId)) {
                                                        failedCredentialId = null;
                                                    }
                                                }
                                                if (failedCredentialId != null) {
                                                    // Revocation errors are caught and dropped so the
                                                    // local vault entry is still removed and the session
                                                    // is still ended.
                                                    try {
                                                        BillingApi.revokeCredential(activity.controlApi().credentials, failedCredentialId,
                                                                "android_handoff_failed", null, null, null, 28);
                                                    } catch (Throwable t) {
                                                        ResultKt.createFailure(t);
                                                    }
                                                    activity.credentialVault().remove(failedCredentialId);
                                                }
                                                // The server session is ended only when the prepared
                                                // session carries an id, with the local tunnel
                                                // marked as not started.
                                                String sessionId = result.preparedSession.optString("vpn_session_id");
                                                if (!ConnectHelpers.isSet(sessionId)) {
                                                    sessionId = null;
                                                }
                                                if (sessionId != null) {
                                                    try {
                                                        VpnSessionApi sessions = activity.controlApi().sessions;
                                                        JSONObject body = new JSONObject()
                                                                .put("device_id", device.deviceID)
                                                                .put("reason_code", "android_handoff_failed")
                                                                .put("safe_details",
                                                                        new JSONObject()
                                                                                .put("client_local_tunnel", "not_started"));
                                                        VpnSessionApi.end(sessions, sessionId, body, authSession, device.deviceID);
                                                    } catch (Throwable t) {
                                                        ResultKt.createFailure(t);
                                                    }
                                                }
                                                // The original storage or persistence error
                                                // propagates out of invoke(), not any error from the
                                                // cleanup calls.
                                                throw handoffError;
                                            }
                                            // Checked before every attempt, including after each
                                            // wait, so a superseded flow stops without contacting
                                            // the server again.
                                            if (generation != activity.connectionAttempt) {
                                                break;
                                            }
                                            // The window opens at the first attempt after a reset;
                                            // failures within it are counted against the retry
                                            // limits.
                                            if (retryWindowStart < 0L) {
                                                retryWindowStart = SystemClock.elapsedRealtime();
                                            }
                                            // Each attempt gets its own derived correlation while
                                            // entitlement and profile fetches keep using the
                                            // flow-level one.
                                            CorrelationContext attemptCorrelation = correlation.next();
                                            Exception attemptError;
                                            try {
                                                RoutingContext route = GatewayConfigKt.buildRouteKey(activity, params);
                                                String candidateKey = route != null ? route.scope : null;
                                                // Comparison uses the route scope, with null meaning
                                                // no route; the first attempt compares against null,
                                                // so a null scope clears nothing.
                                                if (!Intrinsics.areEqual(candidateKey, routeKey)) {
                                                    // A different route invalidates earlier failure history.
                                                    gatewayTracker.failedAtByGateway.clear();
                                                    regionFallback = null;
                                                }
                                                routeKey = route != null ? route.scope : null;
                                                GatewaySelection pick = null;
                                                // Region fallback exists only after the first
                                                // failure; from then on the region comes from a
                                                // freshly fetched profile instead of the
                                                // entitlement.
                                                if (regionFallback != null) {
                                                    GatewayApi api = activity.controlApi();
                                                    String routeModeName = routeMode != null ? routeMode.wireName : null;
                                                    JSONObject routeRequest = GatewayApi.fetchProfile(api, routeProfile, params.profileType,
                                                            routeModeName, false, correlation, 8);
                                                    pick = regionFallback.selectGateway(routeRequest, SystemClock.elapsedRealtime());
                                                }
                                                // A selection asking to retry excluded gateways
                                                // wipes recorded failures first, so the exclusion
                                                // set computed next is empty.
                                                if (pick != null && pick.retryExcludedGateways) {
                                                    gatewayTracker.failedAtByGateway.clear();
                                                }
                                                // Failures older than the tracker's own window are
                                                // pruned here, so exclusions expire over time
                                                // without an explicit reset.
                                                Set excludedGateways = gatewayTracker.pruneAndListFailures(SystemClock.elapsedRealtime());
                                                String region = pick != null ? pick.regionID : null;
                                                // Without a fallback pick the region comes from the
                                                // selected region and the entitlement's gateway
                                                // regions.
                                                if (region == null) {
                                                    region = ConnectHelpers.resolveRegion(regionId,
                                                            ((EntitlementSnapshot) entitlementRef.element).gatewayRegions);
                                                }
                                                lastRegion = region;
                                                EntitlementSnapshot attemptEntitlement = (EntitlementSnapshot) entitlementRef.element;
                                                boolean freshPick = pick != null && pick.retryExcludedGateways;
                                                // The budget survives across attempts until retries
                                                // reset, when it is set back to null and recreated
                                                // here.
                                                if (budget == null) {
                                                    budget = new OperationBudget(7, 0L);
                                                }
                                                boolean allowFallback;
                                                // Fallback is allowed only on the first attempt and
                                                // only when no region is pinned; later attempts let
                                                // RegionSelection choose instead.
                                                if (regionFallback == null) {
                                                    SessionState regionSettings = activity.state;
                                                    allowFallback = regionSettings.manualRegion == null;
                                                } else {
                                                    allowFallback = false;
                                                }
                                                ConnectParams attemptParams = ConnectParams.copy(params, attemptEntitlement, region,
                                                        excludedGateways, route, budget, allowFallback, freshPick, 6095);
                                                // The flag lives on the activity, so once a cached
                                                // entitlement is refused later attempts skip
                                                // straight to a fresh fetch.
                                                if (!activity.entitlementCacheRejected) {
                                                    try {
                                                        result = ((SessionRoutingVerifier) activity.connectService.getValue())
                                                                .connectWithCachedEntitlement(attemptParams, attemptCorrelation,
                                                                        activity.connectTimer, attemptTask);
                                                    } catch (Exception e) {
                                                        // Only entitlement-cache errors are handled here;
                                                        // anything else goes to the outer catch and the
                                                        // retry logic.
                                                        if (!WelraLioMainActivity.isEntitlementCacheError(e)) {
                                                            throw e;
                                                        }
                                                        // The cached entitlement was refused: retry with a freshly fetched one.
                                                        attemptTask.invoke();
                                                        if (WelraLioMainActivity.isEntitlementCacheError(e)) {
                                                            activity.entitlementCacheRejected = true;
                                                        }
                                                        // At most one fresh entitlement fetch per flow run,
                                                        // even if both branches are reached on later
                                                        // attempts.
                                                        if (!entitlementRefreshed) {
                                                            entitlementRef.element = activity.fetchEntitlement(correlation);
                                                            entitlementRefreshed = true;
                                                        }
                                                        // With no fallback active, the region is recomputed
                                                        // from the fresh entitlement, whose gateway regions
                                                        // may differ from the cached ones.
                                                        if (regionFallback == null) {
                                                            region = ConnectHelpers.resolveRegion(regionId,
                                                                    ((EntitlementSnapshot) entitlementRef.element).gatewayRegions);
                                                            lastRegion = region;
                                                        }
                                                        // The direct connect copies the attempt params with
                                                        // the fresh entitlement and region but clears
                                                        // exclusions, route and budget.
                                                        result = ((SessionRoutingVerifier) activity.connectService.getValue())
                                                                .connect(ConnectParams.copy(attemptParams, (EntitlementSnapshot) entitlementRef.element,
                                                                        region, null, null, null, false, false, 131023), attemptCorrelation,
                                                                        activity.connectTimer, attemptTask);
                                                    }
                                                } else {
                                                    if (!entitlementRefreshed) {
                                                        entitlementRef.element = activity.fetchEntitlement(correlation);
                                                        entitlementRefreshed = true;
                                                    }
                                                    if (regionFallback == null) {
                                                        region = ConnectHelpers.resolveRegion(regionId,
                                                                ((EntitlementSnapshot) entitlementRef.element).gatewayRegions);
                                                        lastRegion = region;
                                                    }
                                                    result = ((SessionRoutingVerifier) activity.connectService.getValue())
                                                            .connect(ConnectParams.copy(attemptParams, (EntitlementSnapshot) entitlementRef.element,
                                                                    region, null, null, null, false, false, 131023), attemptCorrelation,
                                                                    activity.connectTimer, attemptTask);
                                                }
                                                if (result == null) {
                                                    throw new IllegalArgumentException("Required value was null.");
                                                }
                                                // Strict mode is read again here rather than taken
                                                // from params, so a change during the attempt is
                                                // reflected in the grant.
                                                boolean grantStrictMode = activity.state.isRedirecting;
                                                RouteMode resolvedMode = result.allowedApplicationPlan.routeMode;
                                                // The grant records the requested and resolved
                                                // region, the excluded gateways and the current
                                                // failure count for this attempt.
                                                JSONObject nextGrant = GatewayConfigKt.buildCredentialConfig(activity, result, grantStrictMode, regionId,
                                                        resolvedMode, region, excludedGateways, failureCount);
                                                if (regionFallback != null) {
                                                    regionFallback.writeTo(nextGrant);
                                                }
                                                // Fallback and gateway failure history are written
                                                // into the grant, so they are stored and digested
                                                // along with it.
                                                gatewayTracker.writeFailuresTo(nextGrant, SystemClock.elapsedRealtime());
                                                grant = nextGrant;
                                                // Leaves result set, so the next pass takes the
                                                // handoff branch at the top of the loop.
                                                continue;
                                            } catch (Exception e) {
                                                attemptError = e;
                                            }
                                            // One timestamp is shared by the region and gateway
                                            // failure records so both see the same failure time.
                                            long failedAt = SystemClock.elapsedRealtime();
                                            // A result here means connect succeeded but building
                                            // the grant failed; the credential and session ids are
                                            // reported as a handoff failure.
                                            if (result != null) {
                                                JSONObject credentialGrant = result.credential.optJSONObject("credential_grant");
                                                if (credentialGrant == null) {
                                                    credentialGrant = result.credential;
                                                }
                                                JSONObject details = new JSONObject()
                                                        .put("credential_id", credentialGrant.optString("credential_id"))
                                                        .put("vpn_session_id", result.preparedSession.optString("vpn_session_id"));
                                                activity.reportConnectEvent(details, "android_handoff_failed", authSession, device.deviceID);
                                            }
                                            // Errors that ConnectHelpers does not class as
                                            // retryable leave the loop and propagate out of
                                            // invoke().
                                            if (!ConnectHelpers.isRetryable(attemptError)) {
                                                throw attemptError;
                                            }
                                            // For I/O errors the device network is checked; a
                                            // network with internet access that the system has not
                                            // validated counts as offline.
                                            if (attemptError instanceof IOException) {
                                                Object online;
                                                try {
                                                    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
                                                    Network activeNetwork = connectivity.getActiveNetwork();
                                                    NetworkCapabilities capabilities;
                                                    online = activeNetwork != null
                                                            && (capabilities = connectivity.getNetworkCapabilities(activeNetwork)) != null
                                                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                                                } catch (Throwable t) {
                                                    online = ResultKt.createFailure(t);
                                                }
                                                // If the connectivity check itself throws, the
                                                // device is treated as online so the normal retry
                                                // path runs.
                                                if (online instanceof Result.Failure) {
                                                    online = Boolean.TRUE;
                                                }
                                                // Offline waits use a fixed 2000 ms step, show the
                                                // starting phase, and do not count as a failure.
                                                if (!(Boolean) online) {
                                                    // No validated network: wait for it without spending a retry.
                                                    TunnelState waitingPhase = TunnelState.STARTING;
                                                    ProviderSwitch waitingText = new ProviderSwitch(5);
                                                    if (shownPhase != waitingPhase) {
                                                        activity.runOnMain(new ConnectFlow(generation, activity, account, waitingPhase, waitingText, 2));
                                                        shownPhase = waitingPhase;
                                                    }
                                                    long waitStart = SystemClock.elapsedRealtime();
                                                    // awaitRetry returning false ends the flow instead
                                                    // of retrying.
                                                    if (!activity.awaitRetry(generation, 2000L)) {
                                                        break;
                                                    }
                                                    long waitedMs = SystemClock.elapsedRealtime() - waitStart;
                                                    // Time spent offline is added to the window start,
                                                    // so offline waits do not use up the retry window;
                                                    // for example, a start at 10000 ms and a 2000 ms
                                                    // wait give 12000 ms.
                                                    if (retryWindowStart >= 0L) {
                                                        retryWindowStart += waitedMs >= 0L ? waitedMs : 0L;
                                                    }
                                                    result = null;
                                                    continue;
                                                }
                                            }
                                            // Created on the first counted failure, preferring the
                                            // last region used unless it is blank, "auto" or
                                            // "reg_auto".
                                            if (regionFallback == null) {
                                                String preferredRegion = lastRegion != null && ConnectHelpers.hasValue(lastRegion)
                                                        && !lastRegion.equals("auto") && !lastRegion.equals("reg_auto") ? lastRegion : null;
                                                LinkedHashMap regionHistory = new LinkedHashMap<>();
                                                regionFallback = new RegionSelection(preferredRegion, regionHistory, null, 2);
                                            }
                                            regionFallback.recordFailure(attemptError, failedAt);
                                            if (attemptError instanceof RoutingException) {
                                                // Only routing errors name a gateway, so only they
                                                // add entries to the gateway exclusion list.
                                                gatewayTracker.recordFailure(failedAt, ((RoutingException) attemptError).gatewayId);
                                            }
                                            failureCount++;
                                            boolean resetRetries;
                                            // A first failure resets retries only when the budget
                                            // is used up or RetryWindow says so; a second
                                            // consecutive failure always resets.
                                            if (failureCount < 2) {
                                                boolean budgetExhausted = false;
                                                if (budget != null) {
                                                    Object consumed;
                                                    try {
                                                        consumed = budget.consume();
                                                    } catch (Throwable t) {
                                                        consumed = ResultKt.createFailure(t);
                                                    }
                                                    // consume() signals exhaustion by throwing; the
                                                    // throw is captured as a Result.Failure and read as
                                                    // an exhausted budget.
                                                    budgetExhausted = consumed instanceof Result.Failure;
                                                }
                                                if (budgetExhausted) {
                                                    resetRetries = true;
                                                } else {
                                                    resetRetries = RetryWindow.shouldReset(failureCount, retryWindowStart,
                                                            SystemClock.elapsedRealtime());
                                                }
                                            } else {
                                                resetRetries = true;
                                            }
                                            double jitter = Random.Default.nextDouble();
                                            if (failureCount < 1) {
                                                throw new IllegalArgumentException("Failed requirement.");
                                            }
                                            // The delay is 2000 ms times the failure count times a
                                            // factor between 0.5 and 1.5. With count 1 and jitter
                                            // 0.3, that is 2000 × 1 × 0.8 = 1600 ms.
                                            long retryDelayMs = (long) (2000L * failureCount * (0.5 + jitter));
                                            // The reset happens after the delay is computed, so
                                            // the wait still uses the count that triggered it,
                                            // then the next failure starts again from count 1.
                                            if (resetRetries) {
                                                budget = null;
                                                retryWindowStart = -1L;
                                                failureCount = 0;
                                            }
                                            TunnelState recoveringPhase = TunnelState.RECOVERING;
                                            ProviderSwitch recoveringText = new ProviderSwitch(6);
                                            if (shownPhase != recoveringPhase) {
                                                activity.runOnMain(new ConnectFlow(generation, activity, account, recoveringPhase, recoveringText, 2));
                                                shownPhase = recoveringPhase;
                                            }
                                            // Waits the jittered delay while this generation is
                                            // current; false ends the flow.
                                            if (!activity.awaitRetry(generation, retryDelayMs)) {
                                                break;
                                            }
                                            // Clearing result makes the next pass run a new
                                            // attempt rather than the handoff branch.
                                            result = null;
                                        }
                                    }
                                }
                            } else {
                                activity.runOnMain(new MainActivityTask(account, activity, generation, entitlementRef));
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    WelraLioMainActivity activity = this.activity;
                    int plansRequestId = activity.plansRequestId;
                    // A newer plans request makes this result stale, and it is dropped without
                    // touching state.
                    if (generation == plansRequestId) {
                        SessionState state = activity.state;
                        // Loading is cleared for the current request even when the screen is not
                        // shown, so a spinner does not stay on after leaving the plan screen.
                        state.plansLoading = false;
                        if (activity.isResumed && state.screen == Screen.PLAN) {
                            activity.applySubscription((JSONObject) subject, false);
                            String selectedPlanId = activity.selectedPlanId;
                            List plans = (List) payload;
                            state.plans = plans;
                            PlanOption match = null;
                            // When plans are locked no match is searched, so selectedPlan below
                            // becomes empty even if a plan id was selected before.
                            if (!activity.isPlanLocked()) {
                                for (Object option : plans) {
                                    if (Intrinsics.areEqual(((PlanOption) option).id, selectedPlanId)) {
                                        match = (PlanOption) option;
                                        break;
                                    }
                                }
                                // A pending plan code is used only when no plan id is selected,
                                // the pending-plans feature is on, and its source is one of the
                                // two listed names.
                                if (match == null) {
                                    String pendingCode = activity.pendingPlanCode;
                                    if (pendingCode != null) {
                                        String pendingSource = activity.pendingPlanSource;
                                        BillingFeatures features = state.billingFeatures;
                                        boolean pendingAllowed = features != null && features.pendingPlansEnabled;
                                        if ((selectedPlanId == null || StringsKt.isBlank(selectedPlanId)) && pendingAllowed) {
                                            // Only plan codes from trusted sources may preselect a plan.
                                            Collection trustedSources = ArraysKt.toSet(new String[]{"local",
                                                    "telegram_owner_approval"});
                                            String source;
                                            if (pendingSource != null) {
                                                // The source is lower-cased with Locale.ROOT so the
                                                // membership test does not depend on the device
                                                // locale; a null source fails the test.
                                                source = pendingSource.toLowerCase(Locale.ROOT);
                                            } else {
                                                source = null;
                                            }
                                            if (!trustedSources.contains(source)) {
                                                pendingCode = null;
                                            }
                                        } else {
                                            pendingCode = null;
                                        }
                                        if (pendingCode != null) {
                                            for (Object option : plans) {
                                                // Plan codes match case-insensitively, unlike plan
                                                // ids, which must match exactly.
                                                if (StringsKt.equals(((PlanOption) option).code, pendingCode, true)) {
                                                    match = (PlanOption) option;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A match replaces the stored selection; without one, the previously
                            // selected id is kept on the activity.
                            if (match != null) {
                                String matchId = match.id;
                                if (matchId != null) {
                                    selectedPlanId = matchId;
                                }
                            }
                            activity.selectedPlanId = selectedPlanId;
                            String planId;
                            if (match != null) {
                                planId = match.id;
                            } else {
                                planId = null;
                            }
                            // The state holds an empty string, not null, when no plan matched.
                            state.selectedPlan = planId == null ? "" : planId;
                            String plansError = null;
                            // With both values present, an error is shown only for an empty plan
                            // list; otherwise the subscription-load error is shown, even when
                            // plans exist.
                            if (extra != null && activity.currentSubscription != null) {
                                if (plans.isEmpty()) {
                                    plansError = LocalizedStrings.getString("\u0421\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0445 \u0442\u0430\u0440\u0438\u0444\u043e\u0432.");
                                }
                            } else {
                                plansError = LocalizedStrings.pick("We couldn't load the current subscription. Try again.",
                                        "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0442\u0435\u043a\u0443\u0449\u0443\u044e \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                            }
                            state.plansError = plansError;
                            activity.render();
                            if (activity.pendingPlanScroll) {
                                // The scroll is posted to the main handler so it runs after
                                // render() has laid out the plan list.
                                activity.mainHandler.post(new PlanScreenTask(activity, 0));
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    int generation = this.generation;
                    WelraLioMainActivity activity = this.activity;
                    AccountOperationToken account = (AccountOperationToken) subject;
                    TunnelState phase = (TunnelState) payload;
                    Function0 statusText = (Function0) extra;
                    // Phase updates from a superseded attempt or another account are ignored.
                    if (generation == activity.connectionAttempt && Intrinsics.areEqual(account, activity.currentAccount())) {
                        SessionState state = activity.state;
                        state.setTunnelState(phase);
                        // The status text is produced here, when the update runs, not when the job
                        // was queued.
                        state.setStatusMessage((String) statusText.invoke());
                        SessionState current = activity.state;
                        // Only the main screen switches to the connecting screen; other screens
                        // keep showing while the phase changes.
                        if (current.screen == Screen.MAIN) {
                            current.screen = Screen.CONNECTING;
                        }
                        activity.render();
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    WelraLioMainActivity activity = this.activity;
                    AccountOperationToken account = (AccountOperationToken) subject;
                    int generation = this.generation;
                    Exception error = (Exception) payload;
                    Set previousApps = (Set) extra;
                    // Progress and the pending flag are cleared before the account check, so they
                    // reset even when the result is discarded.
                    activity.hideProgress();
                    activity.state.isDeletedPending = false;
                    if (account.equals(activity.currentAccount())) {
                        // A newer connection attempt makes the outcome stale; the screen is only
                        // redrawn.
                        if (generation != activity.connectionAttempt) {
                            activity.render();
                        } else if (error == null) {
                            // With a live tunnel on another profile the switch goes through
                            // switchProfile; otherwise custom_apps is stored and saved for later
                            // use.
                            if (activity.isTunnelActive() && !Intrinsics.areEqual(activity.state.phoneNumber, "custom_apps")) {
                                activity.switchProfile("custom_apps");
                            } else {
                                SessionState state = activity.state;
                                state.phoneNumber = "custom_apps";
                                activity.savePendingState();
                            }
                        } else if (error instanceof SessionMissingException) {
                            activity.handleSignedOut(account, null);
                        } else {
                            // A failed save puts back a mutable copy of the earlier selection, so
                            // later edits do not alter the caller's set.
                            if (previousApps != null) {
                                // Restore the selection that was shown before the failed save.
                                SessionState restoreState = activity.state;
                                Set restoredApps = CollectionsKt.toMutableSet(previousApps);
                                restoreState.selectedAppIds = restoredApps;
                                activity.refreshAppList();
                            }
                            SessionState state = activity.state;
                            // The localized save error is stored in activationCode and then copied
                            // into errorMessage, which render() shows.
                            state.activationCode = LocalizedStrings.getString("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0432 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0435. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                            SessionState current = activity.state;
                            String saveError = current.activationCode;
                            if (saveError == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            current.errorMessage = saveError;
                            activity.render();
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions through invoke(), which declares none.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so any Throwable, including checked ones, is rethrown
        // unchanged; the declared RuntimeException return only lets callers write throw.
        throw (T) thrown;
    }
}
