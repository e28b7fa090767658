/*
 * Finishes a plan refresh on the activity by applying the received entitlement, server list, app
 * list and status message to the session state. Results are dropped unless the generation still
 * equals the activity's pendingCount, so a refresh that moved the counter on takes precedence.
 * Values arrive through Kotlin Ref holders that are read only when invoke runs. If the account no
 * longer matches, or the planState flag is set, the work stops after a short reset. Otherwise the
 * entitlement is applied and the state saved. The screen is redrawn only when something changed or
 * the state fingerprint differs from currentKey.
 */
package app.welralio.ui;

import app.android.control.AuthSession;
import app.android.control.EntitlementSnapshot;
import app.welralio.android.WelraLioMainActivity;

import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Applies the result of a plan refresh to the activity, as long as the refresh is still the current one.
 */
public final class PlanRefreshTask implements Function0 {
    /**
     * Generation number of this refresh; the result is applied only while it equals
     * activity.pendingCount.
     */
    public final int generation;
    public final WelraLioMainActivity activity;
    public final String expectedKey;
    /**
     * The Ref holders are read only inside invoke, so they carry whatever values were stored in
     * them by the time it runs.
     */
    public final Ref.BooleanRef planState;
    public final AccountOperationToken serverState;
    public final Ref.ObjectRef planResult;
    public final String currentKey;
    public final Ref.ObjectRef servers;
    public final Ref.ObjectRef apps;
    public final Ref.ObjectRef statusMessage;
    public final String errorKey;

    public PlanRefreshTask(int generation, WelraLioMainActivity activity, String expectedKey,
                           Ref.BooleanRef planState, AccountOperationToken serverState,
                           Ref.ObjectRef planResult, String currentKey,
                           Ref.ObjectRef servers, Ref.ObjectRef apps,
                           Ref.ObjectRef statusMessage, String errorKey) {
        this.generation = generation;
        this.activity = activity;
        this.expectedKey = expectedKey;
        this.planState = planState;
        this.serverState = serverState;
        this.planResult = planResult;
        this.currentKey = currentKey;
        this.servers = servers;
        this.apps = apps;
        this.statusMessage = statusMessage;
        this.errorKey = errorKey;
    }

    @Override
    public Object invoke() {
        int i = generation;
        WelraLioMainActivity activity = this.activity;
        String expectedKey = this.expectedKey;
        Ref.BooleanRef planState = this.planState;
        AccountOperationToken serverState = this.serverState;
        Ref.ObjectRef planResult = this.planResult;
        String currentKey = this.currentKey;
        Ref.ObjectRef servers = this.servers;
        Ref.ObjectRef apps = this.apps;
        Ref.ObjectRef statusMessage = this.statusMessage;
        String errorKey = this.errorKey;
        if (i == activity.pendingCount) {
            activity.checkRunning2 = false;
            SessionState appState = activity.state;
            appState.isReconnecting = false;
            AuthSession snapshot = appState.snapshotCache;
            // If the cached session's tenant id differs from expectedKey, or no session is cached
            // while expectedKey is non-null, the result belongs to another account: only paused is
            // cleared and nothing is applied. When both are null, the result proceeds.
            if (!Intrinsics.areEqual(snapshot != null ? snapshot.tenant.id : null, expectedKey)) {
                activity.paused = false;
            } else if (planState.element) {
                activity.paused = false;
                activity.deliverRegionResult(serverState, null);
            } else {
                EntitlementSnapshot entitlement = (EntitlementSnapshot) planResult.element;
                int changed = 0;
                if (entitlement != null) {
                    // An entitlement the activity refuses to apply is discarded. That also skips
                    // the server, app and status updates below, although refreshVpnChoice still
                    // runs.
                    if (!activity.applyEntitlement(entitlement)) {
                        entitlement = null;
                    }
                    if (entitlement != null) {
                        String lastAppearance = activity.lastAppearance;
                        String billingStore = activity.billingStore;
                        String currentTheme = activity.currentTheme;
                        String str = entitlement.planName;
                        String str2 = entitlement.promotionId;

                        // Re-apply the plan when its name or promotion no longer matches the stored values.
                        if ((lastAppearance == null || StringsKt.isBlank(lastAppearance) || str == null || StringsKt.isBlank(str) || lastAppearance.equalsIgnoreCase(str))
                                && (currentTheme == null || StringsKt.isBlank(currentTheme) || currentTheme.equals(str2))) {
                            // When the name and the promotion both match, nothing is re-applied
                            // unless a non-blank billing store is recorded.
                            if (billingStore != null && !StringsKt.isBlank(billingStore)) {
                                if (StringsKt.isBlank(billingStore)) {
                                    billingStore = null;
                                }
                                // The stored state counts as promoted when billingStore is
                                // "promotion" in any case, or when currentTheme is non-blank. A
                                // mismatch with the new promotionId re-applies the plan:
                                // billingStore "promotion" with a blank new promotionId gives true
                                // against false, so applySubscriptionInfo runs.
                                boolean checkResult = billingStore != null
                                        ? billingStore.equalsIgnoreCase("promotion") || (currentTheme != null && !StringsKt.isBlank(currentTheme))
                                        : (currentTheme != null && !StringsKt.isBlank(currentTheme));
                                boolean hasPromotion = str2 != null && !StringsKt.isBlank(str2);
                                if (checkResult != hasPromotion) {
                                    activity.applySubscriptionInfo(entitlement.planName, null);
                                }
                            }
                        } else {
                            activity.applySubscriptionInfo(entitlement.planName, null);
                        }
                        activity.rescheduleExpiryCheck();
                        List serverList = (List) servers.element;
                        if (serverList != null) {
                            SessionState stateForServers = activity.state;
                            stateForServers.getClass();
                            // A non-null server list replaces the profiles. An empty list also
                            // sets a localized "no VPN settings" protocol message, and a non-empty
                            // one clears that message to null.
                            stateForServers.profiles = serverList;
                            activity.state.getClass();
                            SessionState stateForStatus = activity.state;
                            String s = null;
                            if (serverList.isEmpty()) {
                                LocalizedStrings strings = LocalizedStrings.instance;
                                s = LocalizedStrings.getString("Нет доступных настроек VPN для Android.");
                            }
                            stateForStatus.protocolName = s;
                            activity.uploadProfileCatalog();
                        }
                        List appList = (List) apps.element;
                        if (appList != null) {
                            SessionState stateForApps = activity.state;
                            stateForApps.getClass();
                            // A non-null app list replaces notifications and clears the activation
                            // code before custom profiles are synced.
                            stateForApps.notifications = appList;
                            activity.state.activationCode = null;
                            activity.syncCustomProfiles();
                        }
                        // updateServer runs first, and isAppListChanged sits on the left of the
                        // OR, so both are always called; either returning true marks the result as
                        // changed.
                        boolean serverChanged = activity.updateServer((String) statusMessage.element);
                        changed = activity.isAppListChanged(errorKey) || serverChanged ? 1 : 0;
                        activity.savePendingState();
                    }
                }
                // Runs for every current result whose account matches and whose planState is
                // false, even when no entitlement was received.
                activity.refreshVpnChoice(true);
                // paused is read and cleared together. If it was set and planResult holds an
                // entitlement, VPN settings are reloaded; if planResult is empty, a localized
                // "could not update" message is stored through setDeviceLocale. The check reads
                // the Ref, not the local, so an entitlement the activity rejected still counts as
                // received here.
                boolean z = activity.paused;
                activity.paused = false;
                if (z) {
                    if (planResult.element != null) {
                        activity.loadVpnSettings();
                    } else {
                        SessionState errorAppState = activity.state;
                        VpnMessages2 messages = VpnMessages2.instance;
                        errorAppState.setDeviceLocale(VpnMessages2.localize("Couldn't update your plan details. Check your internet and try again.", "Не удалось обновить данные тарифа. Проверьте интернет и попробуйте снова."));
                    }
                }
                // Redraws only if something changed, paused was set, the state is dirty, or the
                // current fingerprint differs from currentKey; otherwise the screen is left as it
                // is.
                if (changed != 0 || z || activity.state.isDirty || !Intrinsics.areEqual(activity.buildStateFingerprint(), currentKey)) {
                    activity.refreshScreen();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
