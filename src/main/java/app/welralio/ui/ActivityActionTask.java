/*
 * Dispatches one main-activity action chosen by the integer given at construction, so a single
 * Function0 type can stand in for many callbacks. Most cases act on the activity, such as opening
 * a destination, showing a dialog, requesting a permission, validating form fields or switching
 * screens, and then return Unit. Several cases instead build and return a fresh helper object, so
 * for those ids invoke works as a factory. All reads and writes go through the activity's own
 * fields and its SessionState, so the outcome depends on the activity's state when invoke runs,
 * not when the task was created.
 */
package app.welralio.ui;

import app.access.AccessTimelineStore;
import app.access.AuthSessionFunction;
import app.android.control.ActionAdapter;
import app.api.ApiClient;
import app.connection.CredentialVault;
import app.connection.GatewayRegionCache;
import app.connection.PersistentConnectionManager;
import app.devicelink.DeviceLinkController;
import app.welralio.android.WelraLioMainActivity;
import app.soldafen.SoldaFenClient2;
import app.soldafen.SoldaFenHistoryStore;
import app.soldafen.SoldaFenSnapshot;
import app.soldafen.SharedPools;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.text.StringsKt;

/** Runs one of the main activity's actions, selected by {@code actionId}. */
public final class ActivityActionTask implements Function0 {
    /**
     * Selects the branch of invoke: values 0 to 28 each have their own case, and any other value,
     * negative ones included, runs the default email-confirmation failure branch.
     */
    public final int actionId;
    /**
     * Activity that every branch reads and changes; the task keeps this reference for its whole
     * lifetime.
     */
    public final WelraLioMainActivity activity;

    /**
     * Stores the activity and id without checks, so an unknown id only shows up when invoke falls
     * into the default branch.
     */
    public ActivityActionTask(WelraLioMainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Runs the branch for actionId on each call, so calling it again repeats the side effects, and
     * the factory ids return a new, distinct object each time.
     */
    @Override
    public final Object invoke() {
        switch (actionId) {
            // Ids 0 and 9 behave the same: both open the subscribe dialog.
            case 0:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    activity.showSubscribeDialog();
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // Returns a new controller built with the activity's onRetry callback instead
                    // of Unit; ids 11, 14, 17, 19, 23, 24 and 25 follow the same factory pattern.
                    DeviceLinkController deviceLinkController = new DeviceLinkController(activity.onRetry);
                    return deviceLinkController;
                }
            case 2:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    WelraLioMainActivity activity = this.activity;
                    String email = activity.readAccountHash();
                    // A null result leaves the account hash and first-launch state untouched;
                    // otherwise the hash is stored, first launch is marked pending and the
                    // first-launch page index is reset to 0, in that order.
                    if (email != null) {
                        activity.accountHash = email;
                        activity.firstLaunchPending = true;
                        activity.saveFirstLaunchPage(0);
                    }
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    // Ids 3 to 6 and 27 differ only in the destination they pass to
                    // openDestination.
                    activity.openDestination("https://vendor.example/docs/");
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    activity.openDestination("");
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    activity.openDestination("https://t.me/ExampleChannel");
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    activity.openDestination("https://vendor.example/status");
                    return Unit.INSTANCE;
                }
            case 7:
                {
                    WelraLioMainActivity activity = this.activity;
                    // Support reports are blocked only when checks are allowed and the connect
                    // mode equals the literal "disabled"; then a localized notice is shown and the
                    // user is sent to privacy settings, while any other combination opens the
                    // report dialog.
                    if (activity.checksAllowed && Intrinsics.areEqual(activity.connectMode, "disabled")) {
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        activity.showMessageDialog(VpnMessages2.localize("Support reports are turned off in privacy settings.", "Отчёты поддержке выключены в настройках конфиденциальности."));
                        activity.navigateTo(Screen.SETTINGS_PRIVACY);
                    } else {
                        activity.showSupportReportDialog();
                    }
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    WelraLioMainActivity activity = this.activity;
                    // When always-on is not disabled, the VPN permission is requested only if no
                    // retry is pending and consent is missing; setting connectionRetryPending
                    // first makes a repeat tap skip the request while one is pending.
                    if (!activity.isAlwaysOnDisabled()) {
                        if (!activity.connectionRetryPending && !activity.consentGranted) {
                            activity.connectionRetryPending = true;
                            activity.requestVpnPermission(0x1135);
                        }
                    } else if (!activity.hasNotificationPermission()) {
                        if (activity.needsNotificationPermission()) {
                            activity.requestNotificationPermission(0x1133);
                        } else {
                            activity.beginConnectStep();
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 9:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    activity.showSubscribeDialog();
                    return Unit.INSTANCE;
                }
            case 10:
                WelraLioMainActivity.refreshDataSource(activity);
                return Unit.INSTANCE;
            case 11:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    GatewayRegionCache gatewayRegionCache = new GatewayRegionCache(activity);
                    return gatewayRegionCache;
                }
            case 12:
                {
                    WelraLioMainActivity activity = this.activity;
                    // A ready profile selection loads VPN settings and redraws; otherwise a check
                    // is started through maybeStartCheck with argument 2 instead.
                    if (activity.state.buildProfileSelection().isReady()) {
                        activity.loadVpnSettings();
                        activity.refreshScreen();
                    } else {
                        WelraLioMainActivity.maybeStartCheck(activity, 2);
                    }
                    return Unit.INSTANCE;
                }
            case 13:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    WelraLioMainActivity activity = this.activity;
                    // The privacy settings screen is recorded in soldaFenPage before the current
                    // screen switches to path quality, and the redraw runs after both writes so it
                    // sees the new screen.
                    activity.soldaFenPage = Screen.SETTINGS_PRIVACY;
                    SessionState state = activity.state;
                    state.screen = Screen.PATH_QUALITY;
                    activity.refreshScreen();
                    return Unit.INSTANCE;
                }
            case 14:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    CredentialVault credentialVault = new CredentialVault(activity);
                    return credentialVault;
                }
            case 15:
                {
                    WelraLioMainActivity activity = this.activity;
                    // Validation runs only when none of the first-launch, onboarding or synced
                    // flags is set; otherwise this action does nothing.
                    if (!activity.state.isFirstLaunch && !activity.state.showOnboarding && !activity.state.isSynced) {
                        // The identifier comes from countryCode, trimmed and lowercased; the
                        // password is timezone and its confirmation is accountEmail, and the two
                        // are later compared by exact equality.
                        String trimmed = WelraLioMainActivity.toTrimmedLowercase(activity.state.countryCode);
                        String password = activity.state.timezone;
                        String confirm = activity.state.accountEmail;
                        String deviceLabel = StringsKt.trim(activity.state.deviceModelName).toString();
                        String error = null;
                        // The user name is deviceModelName after trimming: blank gives the first
                        // error and more than 100 characters gives the second, so "  Ann  " trims
                        // to 3 characters and passes, 100 characters pass and 101 fail.
                        if (StringsKt.isBlank(StringsKt.trim(activity.state.deviceModelName).toString())) {
                            LocalizedStrings localizedStrings = LocalizedStrings.instance;
                            error = LocalizedStrings.getString("Введите имя пользователя.");
                        } else if (StringsKt.trim(activity.state.deviceModelName).toString().length() > 100) {
                            LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                            error = LocalizedStrings.getString("В имени пользователя должно быть не больше 100 символов.");
                        }
                        String error2 = error;
                        // The assignment inside the condition calls validateCredentials only when
                        // the name check passed, so error2 holds the first error found; any
                        // non-null error is shown through subscriptionPlanName and no further step
                        // runs.
                        if (error2 == null && (error2 = WelraLioMainActivity.validateCredentials(trimmed, password, true)) == null) {
                            // A password mismatch is checked only after the name and credentials
                            // are valid, so the user sees it last.
                            if (!Intrinsics.areEqual(password, confirm)) {
                                LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                                activity.state.subscriptionPlanName = LocalizedStrings.getString("Пароли не совпадают.");
                                activity.refreshScreen();
                            } else {
                                Intrinsics.checkNotNullParameter(deviceLabel, "<set-?>");
                                // The trimmed name is stored as paymentToken before any email step
                                // starts.
                                activity.state.paymentToken = deviceLabel;
                                // Only an identifier that matches the stored sessionToken with
                                // status ALREADY_REGISTERED takes the already-registered path; an
                                // AVAILABLE match and every other case both start an email check
                                // on the identifier.
                                if (Intrinsics.areEqual(activity.state.sessionToken, trimmed) && activity.state.connectionStatus == RegistrationState.AVAILABLE) {
                                    activity.startEmailCheck(trimmed);
                                } else if (Intrinsics.areEqual(activity.state.sessionToken, trimmed) && activity.state.connectionStatus == RegistrationState.ALREADY_REGISTERED) {
                                    activity.showAlreadyRegistered(trimmed);
                                } else {
                                    activity.startEmailCheck(trimmed);
                                }
                            }
                        } else {
                            activity.state.subscriptionPlanName = error2;
                            activity.refreshScreen();
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 16:
                WelraLioMainActivity.stopConnection(activity);
                return Unit.INSTANCE;
            case 17:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    PersistentConnectionManager persistentConnectionManager = new PersistentConnectionManager(activity);
                    return persistentConnectionManager;
                }
            case 18:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    // Ids 18, 21 and 28 only redraw the screen.
                    activity.refreshScreen();
                    return Unit.INSTANCE;
                }
            case 19:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    AccessTimelineStore accessTimelineStore = new AccessTimelineStore(activity);
                    return accessTimelineStore;
                }
            case 20:
                {
                    WelraLioMainActivity activity = this.activity;
                    // Failure path for the sign-in method check: it clears the visible flag and
                    // the pending action, stores a localized message in lastCheckStep, and redraws
                    // only when the account settings screen is current.
                    activity.isConnectedVisible = false;
                    activity.hasPendingAction = null;
                    VpnMessages2 vpnMessages22 = VpnMessages2.instance;
                    activity.lastCheckStep = VpnMessages2.localize("Couldn't check all sign-in methods.", "Не удалось проверить все способы входа.");
                    if (activity.state.screen == Screen.SETTINGS_ACCOUNT) {
                        activity.refreshScreen();
                    }
                    return Unit.INSTANCE;
                }
            case 21:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    activity.refreshScreen();
                    return Unit.INSTANCE;
                }
            case 22:
                {
                    WelraLioMainActivity activity = this.activity;
                    // Same pattern for privacy settings: it clears checkRequested, stores the
                    // message in checkStepName, and redraws only when the privacy screen is
                    // current.
                    activity.checkRequested = false;
                    VpnMessages2 vpnMessages23 = VpnMessages2.instance;
                    activity.checkStepName = VpnMessages2.localize("Couldn't save this privacy setting.", "Не удалось сохранить настройку конфиденциальности.");
                    if (activity.state.screen == Screen.SETTINGS_PRIVACY) {
                        activity.refreshScreen();
                    }
                    return Unit.INSTANCE;
                }
            case 23:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    // Same class and activity as id 25; the two differ only in the id passed, 3
                    // here and 1 there.
                    ActivityActionTask3 activityActionTask3 = new ActivityActionTask3(this.activity, 3);
                    return activityActionTask3;
                }
            case 24:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    WelraLioMainActivity activity = this.activity;
                    // Builds an API client from two activity actions (ids 9 and 10) plus adapters
                    // that bind the activity's refreshForegroundAuthSession and
                    // acceptForegroundAuthSession methods by name and signature descriptor.
                    MainActivityAction4 mainActivityAction4 = new MainActivityAction4(activity, 9);
                    MainActivityAction4 mainActivityAction42 = new MainActivityAction4(activity, 10);
                    ActionAdapter actionAdapter = new ActionAdapter(1, activity, WelraLioMainActivity.class, "refreshForegroundAuthSession", "refreshForegroundAuthSession(Lapp/welralio/android/core/AuthSession;)Lapp/welralio/android/core/AuthSession;", 0, 10);
                    AuthSessionFunction authSessionFunction = new AuthSessionFunction(2, activity, WelraLioMainActivity.class, "acceptForegroundAuthSession", "acceptForegroundAuthSession(Lapp/welralio/android/core/AuthSession;Lapp/welralio/android/core/AuthSession;)Z", 0, 3);
                    ApiClient apiClient = new ApiClient(mainActivityAction4, mainActivityAction42, actionAdapter, authSessionFunction, 32);
                    return apiClient;
                }
            case 25:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    ActivityActionTask3 activityActionTask3 = new ActivityActionTask3(this.activity, 1);
                    return activityActionTask3;
                }
            case 26:
                {
                    WelraLioMainActivity activity = this.activity;
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    String hash = activity.computeTenantHash();
                    // With no tenant hash, only the activity's check result and message are reset;
                    // the shared client and the stored history are left alone.
                    if (hash != null) {
                        SoldaFenClient2 client = SharedPools.acquire();
                        Object obj = activity.checkFactory.getValue();
                        SoldaFenHistoryStore store = (SoldaFenHistoryStore) obj;
                        client.getClass();
                        Intrinsics.checkNotNullParameter(store, "history");
                        // Locks nest client first, then history store, so the run counter bump,
                        // history edit, cache clear and policy update happen as one step for any
                        // other holder of the client lock.
                        synchronized (client.lock) {
                            client.runSequence.incrementAndGet();
                            SoldaFenHistoryStore soldaFenHistoryStore = store;
                            synchronized (soldaFenHistoryStore.lock) {
                                // Loads the whole history JSON, drops this tenant's key and writes
                                // it back while holding the store lock, so another load-edit-save
                                // under the same lock cannot interleave.
                                JSONObject history = soldaFenHistoryStore.loadHistory();
                                history.remove(hash);
                                soldaFenHistoryStore.save(history);
                            }
                            client.tokenCache.clear();
                            client.updatePolicy(SoldaFenSnapshot.copyOf(client.currentPolicy, null, 95));
                        }
                    }
                    // The activity's own check result is replaced with a copy even when the hash
                    // is null; then a localized confirmation is set through setDeviceLocale and
                    // the screen redraws.
                    activity.checkResult = SoldaFenSnapshot.copyOf(activity.checkResult, null, 95);
                    SessionState appState = activity.state;
                    VpnMessages2 vpnMessages24 = VpnMessages2.instance;
                    appState.setDeviceLocale(VpnMessages2.localize("Check history cleared", "История проверок очищена"));
                    activity.refreshScreen();
                    return Unit.INSTANCE;
                }
            case 27:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    activity.openDestination("");
                    return Unit.INSTANCE;
                }
            case 28:
                {
                    AtomicLong counter = WelraLioMainActivity.sequenceCounter;
                    activity.refreshScreen();
                    return Unit.INSTANCE;
                }
            default:
                {
                    WelraLioMainActivity activity = this.activity;
                    // Default branch for any id not listed: it clears the first-launch flag and
                    // shows a localized email-confirmation failure through subscriptionPlanName.
                    activity.state.isFirstLaunch = false;
                    LocalizedStrings localizedStrings4 = LocalizedStrings.instance;
                    activity.state.subscriptionPlanName = LocalizedStrings.getString("Не удалось подтвердить почту. Попробуйте снова.");
                    activity.refreshScreen();
                    return Unit.INSTANCE;
                }
            }
    }
}
