/*
 * Bundles many small deferred actions into one Function0: kind picks the action, and target and
 * argument carry the objects it needs, cast anew in each branch. Numbered cases 0 to 23 and a
 * default cover several jobs. These include push-token registration and its stored binding,
 * credential and billing hand-offs, a gateway transport check, a host health probe on port 443,
 * and UI updates on WelraLioMainActivity such as profile selection, email checks and screen
 * changes. Case 0 builds a case-1 task itself, so the binding write follows the token request.
 * Whatever a case throws, checked or not, leaves invoke through rethrow unchanged.
 */
package app.access;

import app.android.control.ActionAdapter;
import app.android.control.AuthSession;
import app.android.control.ConnectionEvent;
import app.android.control.CorrelationContext;
import app.android.control.DeviceIdentity;
import app.android.control.HealthOutcome;

import app.devicelink.DeviceLinkController;
import app.devicelink.DeviceLinkSession;

import app.connection.ActiveConnectionRepository;
import app.connection.ActiveConnectionResumeOwner;
import app.connection.ProtectedStateStore;

import app.billing.AuthorityExpiredException;
import app.billing.PooledConnection;
import app.billing.ServiceHealthSample;
import app.billing.ServiceProbe;
import app.billing.TunnelTransport;

import app.api.ApiClient;
import app.api.ApiException;
import app.api.AuthApi;
import app.api.GatewayApi;

import app.welralio.ui.ActivityActionTask3;
import app.welralio.ui.AccountAction;
import app.welralio.ui.Appearance;
import app.welralio.ui.EntryAdapter;
import app.welralio.ui.FirstLaunchGuideView;
import app.welralio.ui.InstalledAppEntry;
import app.welralio.ui.LayoutHelper;
import app.welralio.ui.LoginResultTask;
import app.welralio.ui.MainActivityCallback2;
import app.welralio.ui.ModeCheckTask;
import app.welralio.ui.AccountActionTask;
import app.welralio.ui.ProfileOption;
import app.welralio.ui.ProfileRegistry;
import app.welralio.ui.RegionMapView;
import app.welralio.ui.RenewalTask;
import app.welralio.ui.Screen;
import app.welralio.ui.SessionState;
import app.welralio.ui.TelegramProbe;
import app.welralio.ui.VpnMessages2;

import app.welralio.android.WelraLioMainActivity;
import app.tunnel.vpn.VpnSessionManager;
import app.util.CommonUtils;
import app.playservices.PlayServicesTask;
import util.AndroidUpdateUtils;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import app.credential.CredentialClient;
import app.credential.CredentialRegistry;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.ResultKt;

public final class BackgroundTask implements Function0 {
    /**
     * Selects the branch in invoke. Any value outside 0 to 23 runs the default map-marker branch.
     */
    public final int kind;
    /**
     * Second object for the branch, read only when invoke runs. For cases 4, 15 and 18 this means
     * the ref's element or the list's size at that moment is used, not the value at construction.
     */
    public final Object argument;
    /**
     * Main object the branch acts on. The constructor takes it before argument.
     */
    public final Object target;

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                // Registers the push token only when a session can be restored, has a device ID
                // and holds a valid session. If any of these is missing, the case does nothing and
                // returns Unit.
                case 0: {
                    Context context = (Context) this.target;
                    Intrinsics.checkNotNull(context);
                    VpnSessionManager session = AccessStatusKt.restoreSession(context);
                    if (session != null) {
                        DeviceIdentity identity = (DeviceIdentity) session.authStore;
                        String deviceID = identity.deviceID;
                        if (deviceID != null) {
                            SessionHolder holder = (SessionHolder) session.context;
                            if (holder.hasValidSession()) {
                                GatewayApi registry = (GatewayApi) session.helperStore;
                                AuthSession authSession = holder.getSession();
                                CorrelationContext correlation = new CorrelationContext(7, null, null);
                                AuthApi api = registry.statusApi;
                                api.getClass();
                                String token = (String) this.argument;
                                // A null token throws here, before any request is sent.
                                Intrinsics.checkNotNullParameter(token, "token");
                                String appInstanceID = identity.appInstanceId;
                                Intrinsics.checkNotNullParameter(appInstanceID, "appInstanceID");
                                // The device ID is passed through
                                // AndroidUpdateUtils.encodeUriComponent before it is placed in the
                                // path. The PUT body carries the token, platform "android" and the
                                // app instance ID.
                                String path = CommonUtils.concatThree("/v1/notifications/devices/", AndroidUpdateUtils.encodeUriComponent(deviceID), "/push-token");
                                JSONObject body = LayoutHelper.jsonOfPair("token", token, "platform", "android").put("app_instance_id", appInstanceID);
                                String baseUrl = api.baseUrl;
                                ApiClient.requestWithDefaults(api.client, "PUT", baseUrl, path, body, correlation, authSession, deviceID, 256);
                                // Reached only if the request did not throw. It writes the
                                // recipient binding through a case-1 task, with the store in
                                // target and the session in argument, run by withOwner with the
                                // holder's epoch state.
                                ProtectedStateStore protectedStateStore = new ProtectedStateStore(context);
                                BackgroundTask binding = new BackgroundTask(1, protectedStateStore, session);
                                Unit unit = (Unit) protectedStateStore.withOwner(holder.epochState, binding);
                                // The session is checked again after the request and the write. If
                                // it is still valid, the notice inbox starts. If it ended
                                // meanwhile, the token just registered is unregistered, and any
                                // failure of that call is swallowed.
                                if (holder.hasValidSession()) {
                                    NoticeInbox.start2(context);
                                }
                                if (!holder.hasValidSession()) {
                                    try {
                                        AuthApi.unregisterPushToken(api, deviceID, holder.getSession(), 4);
                                    } catch (Throwable e) {
                                        ResultKt.createFailure(e);
                                    }
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Durably stores, under push_recipient_binding, a JSON object with environment
                // "prod", tenant_id from the session's tenant, and user_id taken from the tenant's
                // authEpoch.
                case 1: {
                    JSONObject binding = LayoutHelper.jsonOf("environment", "prod");
                    SessionHolder sessionHolder = (SessionHolder) ((VpnSessionManager) this.argument).context;
                    JSONObject put = binding.put("tenant_id", sessionHolder.getSession().tenant.tenantId).put("user_id", sessionHolder.getSession().tenant.authEpoch);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    ProtectedStateStore store = (ProtectedStateStore) this.target;
                    Object lock = ProtectedStateStore.lock;
                    store.putDurable("push_recipient_binding", put, false);
                    return Unit.INSTANCE;
                }
                // Cancels the device-link auth session and returns whatever cancelSession returns.
                case 2: {
                    return ((DeviceLinkController) this.target).host.authApi().cancelSession(((DeviceLinkSession) this.argument).authSessionId);
                }
                // Returns the result of replaceIf on the active_connection_resume entry. The
                // continuation receives the resume owner and this repository.
                case 3: {
                    ActiveConnectionRepository activeConnectionRepository = (ActiveConnectionRepository) this.target;
                    return activeConnectionRepository.store.replaceIf("active_connection_resume", new SettingsContinuation(8, (ActiveConnectionResumeOwner) this.argument, activeConnectionRepository), new MappingFunction(18));
                }
                // The element is read at run time, so a value placed in the ref after this task
                // was built, but before it runs, is the one passed.
                case 4: {
                    Object element = ((Ref.ObjectRef) this.argument).element;
                    ((Function1) this.target).invoke(element);
                    return Unit.INSTANCE;
                }
                // Posts a PlayServicesTask wrapping the credential callback onto the given
                // executor and returns without waiting for it.
                case 5: {
                    Executor executor = (Executor) this.target;
                    CredentialManagerCallback callback = (CredentialManagerCallback) this.argument;
                    PlayServicesTask service = new PlayServicesTask(callback, 7);
                    executor.execute(service);
                    return Unit.INSTANCE;
                }
                // Runs the check first, and its exceptions propagate. It then rejects a transport
                // that was cancelled or whose runtime is no longer running, and only after that
                // checks credential expiry.
                case 6: {
                    Function0 check = (Function0) this.target;
                    TunnelTransport transport = (TunnelTransport) this.argument;
                    check.invoke();
                    if (transport.cancelled || !transport.runtime.isRunning()) {
                        throw new IllegalStateException("Gateway qualification transport is no longer current");
                    }
                    // A missing credential_expires_at_epoch_ms reads as 0, so it counts as
                    // expired. An expiry equal to the current millisecond also counts as expired.
                    if (transport.vpnConfig.optLong("credential_expires_at_epoch_ms", 0L) <= System.currentTimeMillis()) {
                        throw new AuthorityExpiredException();
                    }
                    return Unit.INSTANCE;
                }
                // Opens host on port 443 and returns PASSED only when a reply of acceptable length
                // arrives and validates against this request's nonce; every other normal outcome
                // is FAILED.
                case 7: {
                    ServiceHealthSample serviceHealthSample = (ServiceHealthSample) this.target;
                    ServiceProbe probe = serviceHealthSample.throttle;
                    Intrinsics.checkNotNullParameter(probe, "attempt");
                    String host = (String) this.argument;
                    Intrinsics.checkNotNullParameter(host, "host");
                    PooledConnection pooledConnection = probe.open(443, host);
                    HealthOutcome healthOutcome = HealthOutcome.FAILED;
                    try {
                        // A fresh 16-byte random nonce is placed in each request, and the answer
                        // is later checked against this same array.
                        byte[] nonce = new byte[16];
                        new SecureRandom().nextBytes(nonce);
                        // Builds a 42-byte little-endian buffer: two bytes, two longs, two ints
                        // and the nonce, since 2+8+8+4+4+16 = 42. The second long holds the
                        // current Unix seconds shifted into its high 32 bits.
                        pooledConnection.outputStream.write(ByteBuffer.allocate(42).order(ByteOrder.LITTLE_ENDIAN).put((byte) -17).put((byte) 10).putLong(0L).putLong((System.currentTimeMillis() / 1000) << 32).putInt(20).putInt(-1099002127).put(nonce).array());
                        pooledConnection.outputStream.flush();
                        DataInputStream response = new DataInputStream(pooledConnection.inputStream);
                        // The first reply byte gives the answer length in 4-byte words, and only
                        // 16 to 126 is accepted. For example, 16 means 64 more bytes are read. Any
                        // other value returns FAILED without reading further.
                        int responseWords = response.readUnsignedByte();
                        if (16 <= responseWords && responseWords < 127) {
                            byte[] answer = new byte[responseWords * 4];
                            response.readFully(answer);
                            // A cancellation during the blocking read shows up here as an
                            // exception, not as a FAILED result.
                            probe.throwIfCancelled();
                            if (TelegramProbe.isValidPacket(answer, nonce)) {
                                healthOutcome = HealthOutcome.PASSED;
                            }
                        }
                    } catch (Throwable failure) {
                        // On failure, the connection and cause go to CloseableKt.closeFinally and the original
                        // throwable propagates. The close below runs only on the normal path.
                        try {
                            throw failure;
                        } finally {
                            CloseableKt.closeFinally(pooledConnection, failure);
                        }
                    }
                    pooledConnection.close();
                    return healthOutcome;
                }
                // Hands the credential response to the client's own executor inside a
                // TaskRunnable. Case 9 does the same for a CredentialRegistry with a different
                // task kind.
                case 8: {
                    CredentialClient client = (CredentialClient) this.target;
                    client.getExecutor().execute(new TaskRunnable(16, client, (GetCredentialResponse) this.argument));
                    return Unit.INSTANCE;
                }
                case 9: {
                    CredentialRegistry registry = (CredentialRegistry) this.target;
                    registry.getExecutor().execute(new TaskRunnable(20, registry, (GetCredentialResponse) this.argument));
                    return Unit.INSTANCE;
                }
                // Returns true when the pattern matches anywhere in the input, not only when it
                // matches the whole string.
                case 10: {
                    Regex regex = (Regex) this.target;
                    String input = (String) this.argument;
                    return regex.containsMatchIn(input);
                }
                // Handles a profile pick in one of three ways. A profile with no known packages is
                // selected outright. A profile none of whose apps are installed shows a
                // not-installed message. Otherwise its installed packages are toggled in the app
                // selection, and publicKey becomes custom_apps.
                case 11: {
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    LinkedHashMap profiles = ProfileRegistry.PROFILES;
                    ProfileOption option = (ProfileOption) this.argument;
                    String profileId = option.id;
                    if (ProfileRegistry.getProfilePackages(profileId).isEmpty()) {
                        activity.trialAvailable = false;
                        SessionState state = activity.state;
                        state.getClass();
                        Intrinsics.checkNotNullParameter(profileId, "<set-?>");
                        // Selecting a package-less profile stores its id in publicKey and clears
                        // any message held in activationCode.
                        state.publicKey = profileId;
                        state.activationCode = null;
                        activity.refreshScreen();
                    } else {
                        Set<String> packages = activity.parseServices(profileId);
                        if (packages.isEmpty()) {
                            SessionState state2 = activity.state;
                            VpnMessages2 vpnMessages = VpnMessages2.instance;
                            String title = option.title;
                            Intrinsics.checkNotNullParameter(title, "service");
                            // Here activationCode carries a localized message built from the
                            // profile title, with the English text given first and the Russian
                            // second.
                            state2.activationCode = VpnMessages2.localize(title.concat(" isn't installed on this device."), title.concat(" не установлен на этом устройстве."));
                            activity.refreshScreen();
                        } else {
                            Set<String> selectedPackages = activity.state.selectedAppIds;
                            Intrinsics.checkNotNullParameter(selectedPackages, "selectedPackages");
                            Set<String> installedProfilePackages = ProfileRegistry.availablePackages(profileId, packages);
                            // Toggle rule: if every installed package of the profile is already
                            // selected, all of them are removed; otherwise all are added. For
                            // example, selection {a, b} with profile packages {a, b} becomes {},
                            // while selection {a} becomes {a, b}. An empty installed set leaves
                            // the selection unchanged.
                            if (!installedProfilePackages.isEmpty()) {
                                Set<String> mutable = CollectionsKt.toMutableSet(selectedPackages);
                                if (mutable.containsAll(installedProfilePackages)) {
                                    mutable.removeAll(installedProfilePackages);
                                } else {
                                    mutable.addAll(installedProfilePackages);
                                }
                                selectedPackages = mutable;
                            }
                            SessionState state3 = activity.state;
                            // A new mutable copy is stored, so state does not share the set passed
                            // in or the one built above.
                            state3.selectedAppIds = CollectionsKt.toMutableSet(selectedPackages);
                            activity.trialAvailable = false;
                            state3.publicKey = "custom_apps";
                            state3.activationCode = null;
                            activity.refreshScreen();
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 12: {
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    ModeCheckTask modeCheck = (ModeCheckTask) this.target;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.argument;
                    // Acts only when the mode check answers true and a connect attempt is still
                    // active. The attempt is then marked failed, pending changes are committed,
                    // state is hidden, the activity is marked disconnected if idle, and the screen
                    // is redrawn.
                    if (((Boolean) modeCheck.invoke()).booleanValue() && activity.isConnectAttemptActive()) {
                        activity.applyConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
                        activity.commitPendingChanges();
                        activity.state.isHidden = true;
                        activity.markDisconnectedIfIdle();
                        activity.refreshScreen();
                    }
                    return Unit.INSTANCE;
                }
                case 13: {
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    // Switches the region to "auto" and runs the renewal task only when the
                    // activity is not reconnecting, not busy and not idle for navigation.
                    if (!activity.isReconnecting2() && !activity.isBusy() && !activity.isIdleForNavigation()) {
                        activity.requestRegionChange("auto", null);
                        ((RenewalTask) this.argument).invoke();
                    }
                    return Unit.INSTANCE;
                }
                case 14: {
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    // Clears accessibilityHidden, marks the network available and installs the new
                    // routes. The screen is redrawn only when state is dirty.
                    activity.accessibilityHidden = false;
                    activity.isNetworkAvailable2 = true;
                    SessionState sessionState = activity.state;
                    sessionState.getClass();
                    sessionState.routes = (List) this.argument;
                    if (sessionState.isDirty) {
                        activity.refreshScreen();
                    }
                    return Unit.INSTANCE;
                }
                // Finishes sign-in. It first resets the first-launch, proxy, plan-name and
                // device-link fields, then applies the status JSON if the ref holds one when this
                // runs.
                case 15: {
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    activity.state.isFirstLaunch = false;
                    activity.state.proxySettings = null;
                    activity.state.subscriptionPlanName = null;
                    activity.deviceLinked = false;
                    JSONObject status = (JSONObject) ((Ref.ObjectRef) this.argument).element;
                    if (status != null) {
                        activity.applySubscriptionStatus(status, false);
                    }
                    WelraLioMainActivity owner = (WelraLioMainActivity) this.target;
                    // Without a refresh in progress, onboarding completes, MAIN is shown and the
                    // expiry check is rescheduled. While refreshing, PLAN is shown and an access
                    // refresh is requested instead.
                    if (!owner.state.isRefreshing) {
                        owner.completeOnboarding();
                        owner.state.screen = Screen.MAIN;
                        owner.rescheduleExpiryCheck();
                        owner.refreshScreen();
                    } else {
                        owner.state.screen = Screen.PLAN;
                        owner.refreshScreen();
                        owner.requestAccessRefresh();
                    }
                    // Both paths end by scheduling the access-status refresh and starting any
                    // pending task.
                    AccessStatusKt.scheduleAccessStatusRefresh(owner);
                    owner.startPendingTask();
                    return Unit.INSTANCE;
                }
                case 16: {
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    AlertDialog alertDialog = (AlertDialog) this.target;
                    // The dialog is dismissed before navigating, so it is not left over the
                    // subscription settings screen.
                    alertDialog.dismiss();
                    ((WelraLioMainActivity) this.argument).showScreen(Screen.SETTINGS_SUBSCRIPTION);
                    return Unit.INSTANCE;
                }
                case 17: {
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    EditText emailInput = (EditText) this.target;
                    String email = StringsKt.trim(emailInput.getText().toString()).toString();
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.argument;
                    activity.getClass();
                    if (!WelraLioMainActivity.isEmailValid(email) || email.length() > 320) {
                        VpnMessages2 vpnMessages = VpnMessages2.instance;
                        emailInput.setError(VpnMessages2.localize("Enter a valid email address.", "Проверьте адрес почты."));
                        emailInput.requestFocus();
                        return null;
                    }
                    return new AccountAction(10, activity, email);
                }
                case 18: {
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    // Passes the list's size as it is when this runs.
                    Integer size = ((ArrayList) this.argument).size();
                    ((Function1) this.target).invoke(size);
                    return Unit.INSTANCE;
                }
                case 19: {
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.target;
                    DeviceLinkSession deviceLinkSession = (DeviceLinkSession) this.argument;
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    try {
                        // Cancel failures go to ResultKt.createFailure and never propagate.
                        activity.getDependencies().deviceAuthApi.revokeDeviceSession(deviceLinkSession.authSessionId);
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                    return Unit.INSTANCE;
                }
                case 20: {
                    // Runs the account call. An ApiException is caught before the general handler,
                    // so it gets its own LoginResultTask posted through postOnMain. Any other
                    // Exception posts an ActivityActionTask3, and both paths return Unit.
                    // Throwables that are not Exceptions reach the outer catch.
                    AccountActionTask call = (AccountActionTask) this.target;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.argument;
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    try {
                        call.invoke();
                        return Unit.INSTANCE;
                    } catch (ApiException exception) {
                        activity.postOnMain(new LoginResultTask(activity, exception, 3));
                        return Unit.INSTANCE;
                    } catch (Exception exception2) {
                        activity.postOnMain(new ActivityActionTask3(activity, 5));
                        return Unit.INSTANCE;
                    }
                }
                case 21: {
                    EntryAdapter entryAdapter = (EntryAdapter) this.target;
                    // Reports the tapped entry's package name to the adapter's selection listener.
                    String packageName = ((InstalledAppEntry) this.argument).packageName;
                    entryAdapter.selectionListener.invoke(packageName);
                    return Unit.INSTANCE;
                }
                case 22: {
                    ((ActionAdapter) this.target).invoke((Appearance) this.argument);
                    return Unit.INSTANCE;
                }
                case 23: {
                    // Passes page minus one, so page 3 gives 2.
                    Integer pageIndex = ((FirstLaunchGuideView) this.argument).page - 1;
                    ((MainActivityCallback2) this.target).invoke(pageIndex);
                    return Unit.INSTANCE;
                }
                // Any kind not listed above, 24 included, builds a placed marker for the map view
                // with the activity.
                default: {
                    RegionMapView regionMapView = (RegionMapView) this.argument;
                    return RegionMapView.buildPlacedMarker((WelraLioMainActivity) this.target, regionMapView);
                }
            }
        } catch (Throwable thrown) {
            // rethrow throws the throwable as it is and never returns normally, so the throw on
            // this line itself never completes.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Arguments go in as (kind, target, argument), so the second parameter becomes target. Case 0
     * builds BackgroundTask(1, store, session), and case 1 therefore finds the store in target and
     * the session in argument.
     */
    public BackgroundTask(int i, Object obj, Object obj2) {
        kind = i;
        target = obj;
        argument = obj2;
    }
}
