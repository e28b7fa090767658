/*
 * Runs one of several account follow-up steps on the main activity, chosen by kind, and returns
 * Unit. The constructors fix kind to 1, 2 or 4, or take it as an argument, and store three untyped
 * slots (target, payload, extra) whose real types depend on kind; invoke casts them back for its
 * branch. Most branches compare the captured generation with a counter on the activity
 * (eventCounter, attemptCounter, deviceListRevision or connectCounter) and skip their main work
 * when a newer request has moved that counter on. Each branch writes its results into
 * activity.state and calls refreshScreen so the UI shows them.
 */
package app.welralio.ui;

import android.net.ConnectivityManager;
import android.net.Network;

import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import app.api.ApiException;
import app.welralio.android.WelraLioMainActivity;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;
import kotlin.text.StringsKt;

public final class AccountTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 applies a plan or entitlement result, 1 checks the network
     * before Telegram authorization, 2 applies a loaded device list, 3 shows a promo billing
     * error, and 4 or any other value applies connection settings results.
     */
    public final int kind;
    /**
     * Value of the matching activity counter taken when the work began. A mismatch in invoke means
     * the result is stale.
     */
    public final long generation;
    public final WelraLioMainActivity activity;
    /**
     * The types of target, payload and extra depend on kind. For example, kind 1 holds a
     * ConnectivityManager, a Network and a TelegramAuthorizationLaunch.
     */
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * Kind 1. The Network is the one that was active when the Telegram check started, so invoke
     * can tell whether the connection changed meanwhile.
     */
    public AccountTask(long generation, WelraLioMainActivity activity, ConnectivityManager target, Network payload, TelegramAuthorizationLaunch extra) {
        kind = 1;
        this.generation = generation;
        this.activity = activity;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Kind 2. The payload ref holds the device Iterable, the extra flag is true when loading
     * failed, and target is the key handed to KeyComparator for sorting.
     */
    public AccountTask(WelraLioMainActivity activity, long generation, Ref.ObjectRef payload, Ref.BooleanRef extra, String target) {
        kind = 2;
        this.activity = activity;
        this.generation = generation;
        this.payload = payload;
        this.extra = extra;
        this.target = target;
    }

    /**
     * Kind 4. Target is the device ID the request was made for, extra is the subscription JSON and
     * payload holds the device preferences. Either of the last two may be null.
     */
    public AccountTask(WelraLioMainActivity activity, long generation, String target, JSONObject extra, AndroidDevicePreferences payload) {
        kind = 4;
        this.activity = activity;
        this.generation = generation;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * Used for kinds 0 and 3, or any kind given explicitly. Note that the parameter order differs
     * from the other constructors.
     */
    public AccountTask(WelraLioMainActivity activity, String target, long generation, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.generation = generation;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Casts the slots to the types its branch expects. A slot built for a different kind would
     * throw ClassCastException.
     */
    @Override
    public final Object invoke() {
        long generation = this.generation;
        WelraLioMainActivity activity = this.activity;
        Object payload = this.payload;
        Object extra = this.extra;
        Object target = this.target;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            // Clears the onboarding flag before any screen or staleness check, so it is cleared
            // even when the result is dropped.
            case 0:
                SessionState sessionState = activity.state;
                sessionState.showOnboarding = false;
                if (sessionState.screen == Screen.PLAN) {
                    EntitlementSnapshot entitlement = (EntitlementSnapshot) payload;
                    // The result applies only if the offer code is unchanged and no newer event
                    // has bumped eventCounter.
                    if (Intrinsics.areEqual((String) target, sessionState.offerCode) && generation == activity.eventCounter.get()) {
                        // A null entitlement, or one that applyEntitlement rejects, skips the
                        // subscription update but still finishes onboarding below.
                        if (entitlement != null && activity.applyEntitlement(entitlement)) {
                            JSONObject entitlement2 = (JSONObject) extra;
                            activity.applySubscriptionStatus(entitlement2, false);
                            WelraLioMainActivity.handleSessionUpdate(activity, entitlement2.optJSONObject("subscription"));
                        }
                        // Order matters here: onboarding is completed and saved before the screen
                        // switches to MAIN and is redrawn, and only then does the pending task
                        // start.
                        activity.state.isRefreshing = false;
                        activity.state.ipv6Mode = null;
                        activity.completeOnboarding();
                        activity.savePendingState();
                        activity.state.screen = Screen.MAIN;
                        activity.refreshScreen();
                        activity.startPendingTask();
                        return unit;
                    }
                    return unit;
                }
                return unit;
            case 1:
                // Acts only if no newer authorization attempt has started.
                if (generation == activity.attemptCounter.get()) {
                    // True when the active network now differs from the captured one, for example
                    // when Wi-Fi dropped to cellular during the check.
                    boolean z = !Intrinsics.areEqual(((ConnectivityManager) target).getActiveNetwork(), (Network) payload);
                    SessionState sessionState2 = activity.state;
                    if (z) {
                        // The network changed, so the device link and pending authorization are
                        // reset, and a localized retry message is stored in subscriptionPlanName
                        // for display.
                        sessionState2.isFirstLaunch = false;
                        activity.deviceLinked = false;
                        activity.clearPendingAuthorization(true);
                        LocalizedStrings localizedStrings = LocalizedStrings.instance;
                        sessionState2.subscriptionPlanName = LocalizedStrings.getString(
                                "\u0421\u0435\u0442\u044c \u0438\u0437\u043c\u0435\u043d\u0438\u043b\u0430\u0441\u044c \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 Telegram. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0432\u0445\u043e\u0434.");
                        activity.refreshScreen();
                        return unit;
                    }
                    // The network is unchanged, so Telegram is marked reachable directly and the
                    // tunnel connects with the saved launch data.
                    sessionState2.proxySettings = ConnectStage.DIRECT_TELEGRAM_AVAILABLE;
                    activity.refreshScreen();
                    activity.connectTunnel((TelegramAuthorizationLaunch) extra, false, null);
                    return unit;
                }
                return unit;
            case 2:
                SessionState sessionState3 = activity.state;
                // These flags are set before the revision check, so they apply even when the
                // device result is stale.
                sessionState3.isExpired = false;
                sessionState3.isLoggedIn = true;
                // Compares with a plain field, not an atomic counter as in the other branches.
                if (generation == activity.deviceListRevision) {
                    Iterable devices = (Iterable) ((Ref.ObjectRef) payload).element;
                    // Stores a new sorted list and leaves the source Iterable as it was.
                    sessionState3.registeredDevices = CollectionsKt.sortedWith(devices, new KeyComparator(0, (String) target));
                    String string = null;
                    // A failed load sets a localized error. A successful one leaves string null,
                    // which clears any earlier error in oauthState.
                    if (((Ref.BooleanRef) extra).element) {
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        string = VpnMessages2.localize(
                                "We couldn't load your devices. Try again.",
                                "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                    }
                    sessionState3.oauthState = string;
                }
                // Redraws only when the device settings screen is showing. Stale results still
                // skip the list update above.
                if (sessionState3.screen != Screen.SETTINGS_DEVICES) {
                    return unit;
                }
                activity.refreshScreen();
                return unit;
            case 3:
                SessionState sessionState4 = activity.state;
                // Cleared unconditionally, before the staleness check.
                sessionState4.isSynced = false;
                // Same freshness test as kind 0: the offer code must match and eventCounter must
                // be unchanged.
                if (Intrinsics.areEqual(sessionState4.offerCode, (String) target) && generation == activity.eventCounter.get()) {
                    String planTitle = ((PlanOption) extra).title;
                    ApiException exception = (ApiException) payload;
                    // Returns null when there is no billing-specific text, which triggers the
                    // status-based fallback below.
                    String localizedBillingError = activity.billingErrorMessage(exception, planTitle);
                    // Without a billing-specific message, fall back to one chosen by the HTTP status
                    fallbackMessage:
                    if (localizedBillingError == null) {
                        int statusCode = exception.statusCode;
                        // A 409 whose message contains provider_command_pending gets its own
                        // message, and break skips the generic choice. A 409 without that marker
                        // falls through to the 4xx message.
                        if (statusCode == 409) {
                            String string2 = exception.getMessage();
                            if (string2 == null) {
                                string2 = "";
                            }
                            if (StringsKt.contains(string2, "provider_command_pending", false)) {
                                LocalizedStrings localizedStrings2 = LocalizedStrings.instance;
                                localizedBillingError = LocalizedStrings.getString(
                                        "\u0414\u043e\u0436\u0434\u0438\u0442\u0435\u0441\u044c \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u044f \u0442\u0435\u043a\u0443\u0449\u0435\u0433\u043e \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u0441 \u0442\u0430\u0440\u0438\u0444\u043e\u043c \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                                break fallbackMessage;
                            }
                        }
                        LocalizedStrings localizedStrings5 = LocalizedStrings.instance;
                        // A status outside 400..499 gets the first message and a 4xx status gets
                        // the second. For example, 500 gives the first and 404 gives the second.
                        localizedBillingError = statusCode < 400 || statusCode >= 500
                                ? LocalizedStrings.getString("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444 \u043f\u043e \u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434\u0443. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.")
                                : LocalizedStrings.getString("\u041f\u0440\u043e\u043c\u043e\u043a\u043e\u0434 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d \u0438\u043b\u0438 \u0443\u0436\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043a\u043e\u0434 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                    }
                    // The error text is carried in the networkName field of the state.
                    activity.state.networkName = localizedBillingError;
                    activity.refreshScreen();
                    return unit;
                }
                // A stale or mismatched promo result goes to the activity's stale handler and is
                // not shown.
                activity.handleStalePromoResult();
                return unit;
            default:
                // Cleared before the generation check, so it is reset even for stale results.
                activity.hasConnectingState = false;
                if (generation == activity.connectCounter.get()) {
                    SessionState sessionState5 = activity.state;
                    DeviceIdentity installation = sessionState5.installation;
                    String str = null;
                    // Uses the installation's device ID only when it exists and passes
                    // isPlainText. Otherwise it is null.
                    String deviceID = installation == null ? null : installation.deviceID;
                    if (deviceID != null && EntitlementSupport.isPlainText(deviceID)) {
                        str = deviceID;
                    }
                    // The result must belong to the current device. A null target matches only
                    // when str is null too.
                    if (Intrinsics.areEqual((String) target, str)) {
                        AndroidDevicePreferences preferences = (AndroidDevicePreferences) payload;
                        JSONObject onDeviceSubscription = (JSONObject) extra;
                        // Both results are missing, so only an error is recorded and state is
                        // otherwise left unchanged.
                        if (onDeviceSubscription == null && preferences == null) {
                            LocalizedStrings localizedStrings3 = LocalizedStrings.instance;
                            activity.connectError = LocalizedStrings.getString(
                                    "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043d\u0435 \u043e\u0431\u043d\u043e\u0432\u0438\u043b\u0438\u0441\u044c. \u0412\u0430\u0448 \u0432\u044b\u0431\u043e\u0440 \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d.");
                            if (sessionState5.screen == Screen.SETTINGS_CONNECTION) {
                                activity.refreshScreen();
                                return unit;
                            }
                            return unit;
                        }
                        // This is a partial failure: the subscription is missing, or preferences
                        // are missing for a device-specific request. No return follows, so
                        // whatever data did arrive is still applied below.
                        if (onDeviceSubscription == null || (target != null && preferences == null)) {
                            LocalizedStrings localizedStrings4 = LocalizedStrings.instance;
                            activity.connectError = LocalizedStrings.getString(
                                    "\u0427\u0430\u0441\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a \u043d\u0435 \u043e\u0431\u043d\u043e\u0432\u0438\u043b\u0430\u0441\u044c. \u0412\u0430\u0448 \u0432\u044b\u0431\u043e\u0440 \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d.");
                        }
                        String resolvedRegionId;
                        // With a target, the region comes from preferences. Without one, it comes
                        // from the subscription's default_gateway_region.
                        if (target != null) {
                            resolvedRegionId = preferences != null ? preferences.region : null;
                        } else {
                            String optString = onDeviceSubscription != null ? onDeviceSubscription.optString("default_gateway_region") : null;
                            resolvedRegionId = optString == null ? null : optString.toString();
                            // After trimming, an empty value or the literal text null counts as no
                            // region. For example, "  null " becomes null, as does the empty
                            // string optString returns for an absent key.
                            if (resolvedRegionId != null && (resolvedRegionId = StringsKt.trim(resolvedRegionId).toString()) != null && (resolvedRegionId.length() <= 0 || resolvedRegionId.equalsIgnoreCase("null"))) {
                                resolvedRegionId = null;
                            }
                        }
                        if (resolvedRegionId != null) {
                            // Computed before the overwrite, because the fallback below needs to
                            // know whether the region actually changed.
                            boolean isSameRegion = resolvedRegionId.equals(sessionState5.promoCode);
                            sessionState5.promoCode = resolvedRegionId;
                            // Linear search for the first GatewayRegionOption whose regionId
                            // equals the resolved region.
                            Iterator it = ((Iterable) sessionState5.pendingList).iterator();
                            Object match;
                            while (true) {
                                match = null;
                                if (!it.hasNext()) {
                                    break;
                                }
                                Object next = it.next();
                                if (Intrinsics.areEqual(((GatewayRegionOption) next).regionId, resolvedRegionId)) {
                                    match = next;
                                    break;
                                }
                            }
                            GatewayRegionOption gatewayRegionOption = (GatewayRegionOption) match;
                            String displayName = gatewayRegionOption == null ? null : gatewayRegionOption.displayName;
                            // If no option matches, the old display name is kept only when the
                            // region is unchanged. A new region with no match gets null.
                            if (displayName == null) {
                                displayName = isSameRegion ? sessionState5.refreshToken : null;
                            }
                            sessionState5.refreshToken = displayName;
                        }
                        if (preferences != null) {
                            String str2 = preferences.strictMode;
                            if (str2 != null) {
                                // Strict mode turns redirecting on. An already completed state
                                // forces it on whatever the preference says.
                                sessionState5.isRedirecting = sessionState5.isCompleted || str2.equals("strict");
                            }
                        }
                        // Updates the server from the subscription JSON, then persists the kill
                        // switch mode, then pushes preferences back. This runs for partial results
                        // too.
                        activity.updateServer(WelraLioMainActivity.extractServer(onDeviceSubscription));
                        activity.saveKillSwitchStrictMode();
                        activity.syncPreferencesToServer(false);
                        // Redraws only when the connection settings screen is showing.
                        if (sessionState5.screen == Screen.SETTINGS_CONNECTION) {
                            activity.refreshScreen();
                        }
                    }
                }
                return unit;
        }
    }
}
