package app.welralio.ui;

import app.access.AccessState;
import app.access.AccessTimelineSnapshot;
import app.access.SubscriptionLifecycleNotice;
import app.android.control.AndroidConnectWorkflowResult;
import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSnapshot;
import app.tunnel.vpn.ThrowableUtils;
import app.vpn.VpnAllowedApplicationPlan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptySet;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

/**
 * Mutable session state. Only snapshotCache is volatile; the other fields have no synchronization
 * of their own.
 */
public final class SessionState {
    public Long connectionId;
    public volatile AuthSession snapshotCache;
    public String customerId;
    public DeviceIdentity installation;
    public String username;
    public String dnsServer;
    public String phoneNumber;
    public boolean isNotificationActive;
    public String accountEmail;
    public EntitlementSnapshot subscriptionState;
    public String paymentToken;
    public AndroidConnectWorkflowResult connectWorkflowResult;
    public String sessionToken = "";
    public String gatewayAddress;
    public ConnectStage connectStage;
    public String statusMessage;
    public String chatId;
    /** The region list of the chosen profile (GatewayRegionOption, the region sheet and the globe); empty until loaded. */
    public Object pendingList = new ArrayList();
    public String selectedRegion;
    public boolean isFirstLaunch;
    public BillingUsageSnapshot billingUsage;
    public String payPalError;
    public List servers = new ArrayList();
    public String errorMessage;
    public boolean isReactivating;
    public String userId;
    public String sessionChatId;
    public Integer versionCode;
    public String offerCode;
    public String accessTransactionId;
    public boolean isEnabled;
    public VpnAllowedApplicationPlan lastSearch;
    public String secret;
    public Object pendingAction;
    public String linked2faCode;
    public List profiles;
    public String lastSeenAt;
    public boolean isRunning;
    public String remnaSquadId;
    public String accessDestination;
    public String remnaUserId;
    public List allowedApps;
    public Integer telegramId;
    public boolean isAutoUpdate;
    public boolean isAutoFixEnabled;
    public boolean isLoading;
    public boolean step1Done;
    public String deviceId;
    public String ruleCountryScope;
    public BillingUsageSnapshot splitTunnelConfig;
    public boolean isSynced;
    public boolean isRefreshing;
    public Screen screen;
    public boolean accessHandoffTransportEnabled;
    public String activationCode;
    public boolean hasSubscription;
    public boolean adblockEnabled;
    public SubscriptionLifecycleNotice themeConfig;
    public boolean isDeleted;
    public String adBlockPreset;
    public boolean isExpanded;
    public String language;
    public int reconnectAttempts;
    public boolean hasPendingRequest;
    public boolean isPaused;
    public String regionHint;
    public List notifications;
    public Boolean isAdmin;
    public String serverRegion;
    public Set selectedAppIds = new java.util.LinkedHashSet();
    /** The region list is loading. */
    public Boolean isBillingActive = Boolean.FALSE;
    public boolean isCompleted;
    public String installationId;
    public SignInMethod signInMethod;
    public String loginMethod;
    public String promoCode;
    public String wireguardKey;
    public String plainPassword;
    public Integer retryCount;
    public ConnectStage proxySettings;
    public boolean googleSessionValid;
    public String accountPhoneNumber;
    public boolean isLocked;
    public boolean isTrial;
    public Set blockedDomains;
    public boolean isUpdating;
    public String deepLinkUrl;
    public String countryCode;
    public boolean adBlockAllowed;
    public String publicKey;
    public String realtimeUrl;
    public String privateKey;
    public boolean isAutoConnect;
    public String sessionId;
    public String serverKey;
    public Screen previousScreen;
    public String appEmail;
    public String tunnelMode;
    public List routes = new ArrayList();
    public boolean isBusy;
    public boolean isNotificationsEnabled;
    public boolean isVpnAllowed;
    public String captchaToken;
    public boolean isConnectAllowed;
    public boolean isArchived;
    public boolean isLocalNetworkAllowed;
    public AccessTimelineSnapshot timelineSnapshot;
    public TunnelState evidenceState = TunnelState.DISCONNECTED;
    public AccessState primaryTransport;
    public SignInMethod vpnConfig;
    public AccessState secondaryTransport;
    public boolean isDeletedPending;
    public boolean showOnboarding;
    public String ipv6Mode;
    public String dnsFallback;
    public boolean isRedirecting;
    public SubscriptionLifecycleNotice lifecycleNotice;
    public String deviceLocale;
    public boolean isHidden;

    /**
     * Derives presentation flags from screen, evidence and permission fields. blocked outranks
     * everything except recovery, and failed cancels recovery.
     */
    public ConnectionPresentation buildScreenState() {
        Screen currentScreen = screen;
        TunnelState evidence = evidenceState;
        boolean connectAllowed = isConnectAllowed;
        boolean localNetworkAllowed = isLocalNetworkAllowed;
        boolean busy = isBusy;
        boolean running = failed;
        boolean vpnAllowed = isVpnAllowed;
        Intrinsics.checkNotNullParameter(currentScreen, "screen");
        Intrinsics.checkNotNullParameter(evidence, "evidenceState");
        Set activeStates = ArraysKt.toSet(new TunnelState[]{
                TunnelState.RECOVERING,
                TunnelState.RECOVERY_COOLDOWN
        });
        // With RECOVERING evidence and failed true, recovering is false and blocked is
        // true.
        boolean recovering = activeStates.contains(evidence)
                && !running;
        // For example, FAILED evidence outside recovery sets blocked, so proofPending and
        // connecting are both false. isLocalNetworkAllowed also sets blocked.
        boolean blocked = running || (!recovering
                && (localNetworkAllowed
                || ThrowableUtils.listOf(TunnelState.FAILED).contains(evidence)));
        // Needs connect permission and evidence other than DISCONNECTED or STARTING.
        boolean proofPending = connectAllowed && !blocked && !recovering
                && !ArraysKt.toSet(new TunnelState[]{TunnelState.DISCONNECTED, TunnelState.STARTING}).contains(evidence);
        boolean closing = proofPending && busy;
        // connecting and proofPending never hold together, and both are false when blocked.
        boolean connecting = !proofPending && !blocked
                && (recovering || currentScreen == Screen.CONNECTING
                || evidence == TunnelState.STARTING);
        // canDisconnect and closing exclude each other. canSwitch stays true while closing even if
        // isVpnAllowed is false.
        boolean canDisconnect = proofPending && !closing;
        boolean canSwitch = proofPending && (closing || vpnAllowed);

        return new ConnectionPresentation(proofPending, connecting, closing, canDisconnect, blocked,
                recovering, canSwitch);
    }
    public List getPendingList() {
        return (List)pendingList;
    }
    public List getServers() {
        return servers;
    }
    public String getDeviceLocale() {
        return deviceLocale;
    }
    public String getUserId() {
        return userId;
    }
    public boolean isSynced() {
        return isSynced;
    }

    public boolean isProfileEnabled(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return buildProfileSelection().isSelected(id, selectedAppIds);
    }
    /**
     * Keeps built-in, assignment-eligible, active profiles whose id is in the entitlement's
     * allowedProfiles, and always drops custom_template. Without an entitlement, the fallback
     * EmptySet.INSTANCE is used and customEnabled is false.
     */
    public AndroidPackageCapabilities buildProfileSelection() {
        Iterable iterable = profiles;
        EntitlementSnapshot entitlement = subscriptionState;
        Intrinsics.checkNotNullParameter(iterable, "profiles");
        Set set;
        if (entitlement != null) {
            set = CollectionsKt.toSet(entitlement.allowedProfiles);
        } else {
            set = null;
        }
        if (set == null) {
            set = EmptySet.INSTANCE;
        }

        List list = new ArrayList();
        for (Object o : iterable) {
            ProfileOption option = (ProfileOption) o;
            if (option.profileType.equals("built_in") && option.assignmentEligible &&
                    option.status.equals("active") && set.contains(option.id) &&
                    !Intrinsics.areEqual(option.id, "custom_template")) {
                list.add(o);
            }
        }
        ProfileOption allTraffic;

        Iterator<ProfileOption> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                allTraffic = null;

                break;
            }
            ProfileOption option = it.next();
            // The first all-traffic option, by id all_traffic or scope all_device, becomes
            // allTraffic.
            if (Intrinsics.areEqual(option.id, "all_traffic") || option.trafficScope.equals("all_device")) {
                allTraffic = option;
                break;
            }
        }
        boolean customEnabled = entitlement != null && entitlement.customProfilesEnabled;
        ArrayList byApplication = new ArrayList();

        Iterator<ProfileOption> it2 = list.iterator();
        while (true) {
            ProfileOption option;
            if (!it2.hasNext()) {
                return new AndroidPackageCapabilities(allTraffic, customEnabled, byApplication);
            }
            option = it2.next();
            // byApplication keeps list order and excludes every all-traffic option, not only the
            // first.
            if (!option.trafficScope.equals("all_device") && !Intrinsics.areEqual(option.id, "all_traffic")) {
                byApplication.add(option);
            }
        }
    }
    /**
     * Unknown ids throw IllegalStateException, except custom_apps with at least one selected app,
     * which gets a synthetic profile.
     */
    public ProfileOption findProfile(String id) {
        Object found;
        Intrinsics.checkNotNullParameter(id, "id");

        Iterator iterator = profiles.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }
            found = iterator.next();
            if (Intrinsics.areEqual(((ProfileOption) found).id, id))
                break;
        }

        ProfileOption result = (ProfileOption) found;
        if (result == null) {
            // For example, custom_apps with 3 selected apps and language "en" yields the subtitle
            // "3 apps selected".
            if (!id.equals("custom_apps") || selectedAppIds.isEmpty()) {
                LocalizedStrings strings = LocalizedStrings.instance;
                String message = LocalizedStrings.getString("Настройки «{0}» недоступны в этой версии сервиса", id).toString();
                throw new IllegalStateException(message);
            }

            String title = Intrinsics.areEqual(language, "ru") ? "Выбранные приложения" : "Selected apps";
            String subtitle;
            if (Intrinsics.areEqual(language, "ru")) {
                LocalizedStrings strings = LocalizedStrings.instance;
                subtitle = LocalizedStrings.getString("Выбрано приложений: {0}", String.valueOf(selectedAppIds.size()));
            } else {
                subtitle = selectedAppIds.size() + " apps selected";
            }

            Tone tone = Tone.VIOLET;
            // hasLabel is true only when the current selection resolves to a label.
            boolean hasLabel = buildProfileSelection().resolveSelectionLabel(selectedAppIds) != null;

            return new ProfileOption(id, "custom", title, subtitle,
                    "android_exact_app", tone, "active", "android_exact_app", "custom_application", hasLabel);
        }
        return result;
    }
    public void clearBusy() {
        isBusy = false;
    }
    public void setRedirecting(boolean redirecting) {
        isRedirecting = redirecting;
    }
    public void setDeviceLocale(String deviceLocale) {
        Intrinsics.checkNotNullParameter(deviceLocale, "<set-?>");
        this.deviceLocale = deviceLocale;
    }

    public void setSelectedRegion(String region) {
        Intrinsics.checkNotNullParameter(region, "<set-?>");
        selectedRegion = region;
    }

    public void setEvidenceState(TunnelState state) {
        evidenceState = state;
    }
    public void setTunnelMode(String mode) {
        Intrinsics.checkNotNullParameter(mode, "<set-?>");
        tunnelMode = mode;
    }
    public void setLocalNetworkAllowed(boolean allowed) {
        isLocalNetworkAllowed = allowed;
    }
    public void setConnectAllowed(boolean allowed) {
        isConnectAllowed = allowed;
    }
    public void clearServiceConnection() {
        // Only vpnConfig is cleared; all other connection fields stay as they are.
        vpnConfig = null;
    }

    // ===== LIFECYCLE =====
    /** The tutorial overlay over the home screen, or null; leaving for home from settings drops it. */
    public TutorialOverlay overlay;
    // ===== END LIFECYCLE =====

    // ===== SERVICES =====
    // ===== END SERVICES =====

    // ===== ACCOUNT =====
    /** E-mail sign-in form: the address typed. */
    public String emailInput = "";
    /** E-mail sign-in form: the password typed. */
    public String deviceLocaleName = "";
    /** E-mail sign-in form: the repeated password. */
    public String phoneInput = "";
    /** The e-mail sign-in form's error line (announced as a live region), or null. */
    public String isLiveRegion;
    public boolean loginCompleted;
    /** The locale sent with Telegram sign-in (preferred_locale). */
    public String authContext;
    /** The error banner of the sign-in, sign-up and verification screens, or null. */
    public String subscriptionPlanName;
    /** The e-mail verification code (typed, or handed back by a test service). */
    public String errorSummary = "";
    /** The test service handed back the code, so the screen offers to confirm without the mail. */
    public boolean devConfirmAvailable;
    /** Sign-up form: the password (its e-mail is countryCode, its repeated password accountEmail). */
    public String timezone = "";
    /** Sign-up form: the user name. */
    public String deviceModelName = "";
    /** Which sign-in the account screen offers: e-mail first, then password. */
    public CredentialKind vpnState = CredentialKind.EMAIL;
    /** The availability of the sign-up address last checked (sessionToken). */
    public RegistrationState connectionStatus = RegistrationState.IDLE;
    /** Number of the sign-up attempt, part of its idempotency key. */
    public long signupAttemptId;
    /** The locale sent with sign-up (preferred_locale). */
    public String signupOption;
    /** The access check runs; the access status it found, and the one before. */
    public boolean accessCheckRunning;
    public AccessState accessStatus;
    public AccessState previousAccessStatus;
    public boolean daysLeft;
    /** The Telegram bootstrap attempt the VPN service runs (its STATUS names it by SHA-256 digest), or null. */
    public String telegramAttemptId;
    // ===== END ACCOUNT =====

    // ===== VPN =====
    public boolean isReconnecting;
    public boolean isStopping;
    public boolean reconnectAfterLogin;
    public boolean connectEnabled;

    /** The runtime's connection to the server verdict: the last route verification verdict, or null. */
    public VerificationVerdict serviceConnection;
    /** The runtime the STATUS broadcasts reported: its connect time (epoch ms), network generation, credential and gateway. */
    public Long connectedSince;
    public Integer networkGeneration;
    public String credentialId;
    public String gatewayId;
    /** The service confirmed its runtime (a receipt that matched the authority). */
    public boolean runtimeConfirmed;
    /** The route verification of this runtime passed. */
    public boolean connectionVerified;
    /** The route verification that is out for this runtime (its inputs), or null. */
    public PendingVerification verification;
    /** The tunnel ended in a failure the user has not yet dismissed by a new connect. */
    public boolean failed;
    /** When the tunnel state last changed (epoch ms). */
    public long updatedAtMs;
    /** Android's always-on VPN and its lockdown, as the service reports them. */
    public boolean systemAlwaysOn;
    public boolean systemLockdown;
    /** The region connect asks for ("auto": the server picks); selectedRegion is the sign-up form's address check text. */
    public String regionId = "auto";
    /** A region picked while connected, and its selection preference, until the runtime uses it. */
    public String pendingRegionId;
    public String pendingSelectionPreferenceId;
    public String selectionPreferenceId;
    /** The region the user chose by hand (null: the automatic choice). */
    public String manualRegion;
    /** The profile preferences were read from the server once. */
    public boolean preferencesLoaded;
    /** Why the region list of the profile could not be loaded (the region sheet's banner), or null. */
    public String lastErrorCode;

    /** The VPN session the service last reported (STATUS runtime_vpn_session_id); userId holds it. */
    public String currentSessionId() {
        return userId;
    }

    public void setVpnSessionId(String sessionId) {
        userId = sessionId;
    }

    public void setTunnelState(TunnelState tunnelState) {
        setEvidenceState(tunnelState);
    }

    /** The tunnel is up: isConnectAllowed, which buildScreenState reads. */
    public void setTunnelUp(boolean up) {
        setConnectAllowed(up);
    }

    public boolean isConnectAllowed() {
        return isConnectAllowed;
    }

    /** The service keeps the VPN interface while its runtime is down (fail-closed): isLocalNetworkAllowed. */
    public void setInterfaceRetained(boolean retained) {
        setLocalNetworkAllowed(retained);
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /** The status line: deviceLocale holds it. */
    public void setStatusMessage(String message) {
        setDeviceLocale(message);
    }

    public void markUpdated() {
        updatedAtMs = System.currentTimeMillis();
    }

    /** A new runtime state: the running check, its verdict and the busy flag belong to the old one. */
    public void resetTransientState() {
        isBusy = false;
        isRunning = false;
        username = null;
        connectionVerified = false;
        verification = null;
        serviceConnection = null;
    }

    /** The tunnel state a failure report carries. */
    public org.json.JSONObject diagnosticsSnapshot() {
        org.json.JSONObject snapshot = new org.json.JSONObject();
        try {
            snapshot.put("vpn_session_id", userId == null ? org.json.JSONObject.NULL : userId)
                    .put("tunnel_state", String.valueOf(evidenceState))
                    .put("tunnel_up", isConnectAllowed)
                    .put("interface_retained", isLocalNetworkAllowed)
                    .put("runtime_confirmed", runtimeConfirmed)
                    .put("connection_verified", connectionVerified)
                    .put("network_generation", networkGeneration == null ? org.json.JSONObject.NULL : networkGeneration)
                    .put("credential_id", credentialId == null ? org.json.JSONObject.NULL : credentialId)
                    .put("gateway_id", gatewayId == null ? org.json.JSONObject.NULL : gatewayId);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return snapshot;
    }

    public void setAccessPlan(AndroidConnectWorkflowResult result) {
        connectWorkflowResult = result;
    }

    /** The allowed-application plan of the running connect: lastSearch holds it. */
    public void setAllowedApplicationPlan(VpnAllowedApplicationPlan plan) {
        lastSearch = plan;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    /** The credential the connect was started with (VpnStartTask): credentialId holds it. */
    public void setErrorMessage(String credentialId) {
        this.credentialId = credentialId;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    public VerificationVerdict getServiceConnection() {
        return serviceConnection;
    }

    public void setServiceConnection(VerificationVerdict verdict) {
        serviceConnection = verdict;
    }

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }
    /** The app selection changed since the screen was built (cleared when a preset is applied); the app list then redraws it. */
    public boolean isDirty;
    /** A connect failure's message on the status line (setStatusMessage). */
    public void showMessage(String message) {
        setStatusMessage(message);
    }
    /** The VPN consent is still to be given and can be: the main screen hints at preparing it. */
    public boolean showPrepareHint;
    /** The display name of the account's default region (its id is in promoCode). */
    public String refreshToken;
    /** The app picker's search query. */
    public String buildVariant = "";
    /** Why the VPN settings offer no profile (the plan lists none for Android), or null. */
    public String protocolName;

    /** The connection as the screens show it (buildScreenState). */
    public ConnectionPresentation vpnStatus() {
        return buildScreenState();
    }
    // ===== END VPN =====

    // ===== BILLING =====
    /** The plan screen's options, and its load state and error. */
    public List plans;
    public boolean plansLoading;
    public String plansError;
    /** The option selected on the plan screen ("" for none). */
    public String selectedPlan;
    /** The message line of the plan screen (errors of plans, checkout, promo codes), or null. */
    public String networkName;
    /** The access timeline of the last subscription answer. */
    public AccessTimelineSnapshot sessionCache;
    public billing.BillingFeatures billingFeatures;
    public boolean billingEnabled = true;
    public boolean checkoutOpen;
    public boolean graceActive;
    public boolean planActive;
    /** A trial was started: the trial's notices are due. */
    public boolean isPasswordSet;
    public boolean isUpgrading;
    public String pendingCheckout;
    public String promoPlan;
    /** The pending promotion: id, benefit type, option id and its state. */
    public String ipAddress;
    public String promotionBenefitType;
    public String authToken;
    public boolean isConnected;
    public boolean isVerified;
    public String logFileName;
    public String serverHost;
    public String promotionOptionId;
    /** Where the account stood when an external payment was handed over. */
    public String promotionStartingPeriodEnd;
    public String promotionStartingPlanPriceId;
    public Integer promotionStartingTimelineVersion;

    /** The promotion's plan options offered for the pending code (also in servers). */
    public List availablePlans = new ArrayList();

    /** The plan screen's options of the last access check (servers): the catalogue's, or a code's. */
    public List availablePlans() {
        return servers;
    }

    /** The group promotion grant that a link saved and the account has yet to claim. */
    public String lastAppVersion;
    /** The signup trial's plan id, or null when no trial applies (its days are reconnectAttempts). */
    public String themeName;
    /** The access state the server last reported (e.g. payment processing, access expired), its detail text and action. */
    public AccessState accessState;
    public String accessDetail;
    public String accessAction;

    /** A plan, trial or promotion is being applied (the plan screen's buttons wait). */
    public boolean isActivating() {
        return isSynced;
    }

    public void selectPlan(String optionId) {
        selectedPlan = optionId == null ? "" : optionId;
    }
    // ===== END BILLING =====

    // ===== DEVICES =====
    /** The account's registered devices (RegisteredDeviceRecord), as GET /v1/devices last listed them. */
    public List<RegisteredDeviceRecord> registeredDevices = new ArrayList<>();
    /** Why this device could not be added to the account, or null. */
    public String deviceAddError;
    /** The device list is loading; it was loaded at least once; why the last load failed, or null. */
    public boolean isExpired;
    public boolean isLoggedIn;
    public String oauthState;
    // ===== END DEVICES =====

    // ===== DIAG =====
    /** The usage screen: the billing period's usage is loading, why it last failed (or null). */
    public boolean billingUsageLoading;
    public String billingUsageError;
    /** The usage screen: the VPN session's usage, and whether its last load failed. */
    public SessionUsageRecord sessionUsage;
    public boolean sessionUsageFailed;
    // ===== END DIAG =====

    // ===== UPDATE =====
    // ===== END UPDATE =====
}
