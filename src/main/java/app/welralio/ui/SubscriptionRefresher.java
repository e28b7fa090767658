/*
 * Applies the outcome of a subscription and plan request to the activity's SessionState, as a
 * Kotlin Function0 callback. It first drops the result unless the account key and the request
 * version still match the activity. It then updates payment and promotion state and works out the
 * trial plan and trial length from the response. After that it filters and stores the visible plan
 * list and picks the selected plan and a status message. Finally it may auto-apply a promotion, or
 * preselect a free or trial plan, through actions queued on the activity's handler.
 */
package app.welralio.ui;

import android.os.Handler;

import app.welralio.android.WelraLioMainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

public final class SubscriptionRefresher implements Function0 {
    public final WelraLioMainActivity activity;
    public final String accountKey;
    /**
     * Compared with activity.eventCounter when invoke runs; any change to that counter after this
     * object is built makes the result stale.
     */
    public final long requestVersion;
    public final Ref.BooleanRef forceRefresh;
    /**
     * Every Ref field is read through its element only inside invoke, so values the creator stores
     * after construction are still seen.
     */
    public final Ref.ObjectRef responseJson;
    public final Ref.BooleanRef promotionCleared;
    public final Ref.ObjectRef promoCodeInput;
    public final Ref.ObjectRef promoPlanId;
    public final Ref.BooleanRef promoExpired;
    public final Ref.BooleanRef promoActive;
    /**
     * Declared as Object but filled from the constructor's List; invoke casts it back and reads
     * each entry as a PlanOption.
     */
    public final Object plans;
    public final Ref.BooleanRef fromBackground;
    public final Ref.ObjectRef selectedPlanData;

    public SubscriptionRefresher(final WelraLioMainActivity activity, final String accountKey, final long requestVersion, final Ref.BooleanRef forceRefresh, final Ref.ObjectRef responseJson, final Ref.BooleanRef promotionCleared, final Ref.ObjectRef promoCodeInput, final Ref.ObjectRef promoPlanId, final Ref.BooleanRef promoExpired, final Ref.BooleanRef promoActive, final List plans, final Ref.BooleanRef fromBackground, final Ref.ObjectRef selectedPlanData) {
        this.activity = activity;
        this.accountKey = accountKey;
        this.requestVersion = requestVersion;
        this.forceRefresh = forceRefresh;
        this.responseJson = responseJson;
        this.promotionCleared = promotionCleared;
        this.promoCodeInput = promoCodeInput;
        this.promoPlanId = promoPlanId;
        this.promoExpired = promoExpired;
        this.promoActive = promoActive;
        this.plans = plans;
        this.fromBackground = fromBackground;
        this.selectedPlanData = selectedPlanData;
    }

    @Override
    public final Object invoke() {
        final WelraLioMainActivity activity = this.activity;
        final SessionState state = activity.state;
        // Cleared on every call, including the stale paths that end in handleStaleResponse.
        state.showOnboarding = false;
        final String currentAccountKey = state.offerCode;
        final String accountKey = this.accountKey;
        // Responses for another account or an outdated request are discarded.
        if (Intrinsics.areEqual(accountKey, currentAccountKey)) {
            final long value = activity.eventCounter.get();
            if (requestVersion == value) {
                // hasPaymentPending is set even when the response JSON is null or the status is
                // not applied. Later branches read it to block the deleted-account flags and both
                // preselections.
                if (this.forceRefresh.element) {
                    activity.hasPaymentPending = true;
                    final JSONObject jsonObject = (JSONObject) this.responseJson.element;
                    if (jsonObject != null && activity.applySubscriptionStatus(jsonObject, false)) {
                        WelraLioMainActivity.handleSessionUpdate(activity, (JSONObject) this.selectedPlanData.element);
                    }
                }
                // Clearing the promotion also nulls offerCode and ipAddress, which makes b2 false
                // further down. The stored pending_promotion entry is removed as well.
                if (this.promotionCleared.element) {
                    state.offerCode = null;
                    state.isTrial = false;
                    state.ipAddress = null;
                    state.promoPlan = null;
                    state.authToken = null;
                    state.dnsServer = null;
                    state.logFileName = null;
                    state.versionCode = null;
                    state.isConnected = false;
                    state.isVerified = false;
                    activity.getPreferencesStore().remove("pending_promotion");
                } else if (accountKey != null) {
                    state.ipAddress = (String) this.promoCodeInput.element;
                    state.promoPlan = (String) this.promoPlanId.element;
                    state.isConnected = this.promoExpired.element;
                    state.isVerified = this.promoActive.element;
                    activity.savePendingState();
                }
                // Each object stays null when the response is missing or lacks the key, and that
                // switches the code below to the plan-based fallbacks.
                final JSONObject jsonObject2 = (JSONObject) this.responseJson.element;
                JSONObject optJSONObject;
                if (jsonObject2 != null) {
                    optJSONObject = jsonObject2.optJSONObject("trial_eligibility");
                } else {
                    optJSONObject = null;
                }
                final JSONObject jsonObject3 = (JSONObject) this.responseJson.element;
                JSONObject optJSONObject2;
                if (jsonObject3 != null) {
                    optJSONObject2 = jsonObject3.optJSONObject("trial_offer");
                } else {
                    optJSONObject2 = null;
                }
                final Iterable iterable = (List) this.plans;
                // First plan flagged isSignupTrial in the unfiltered list; it supplies the
                // fallback plan id and trial length.
                PlanOption planOption = null;
                for (final Object next : iterable) {
                    if (((PlanOption) next).isSignupTrial) {
                        planOption = (PlanOption) next;
                        break;
                    }
                }
                // The offer's plan id wins; otherwise the signup trial plan is used unless the account is ready.
                String planId = null;
                if (optJSONObject2 != null) {
                    final String offerPlanId = optJSONObject2.optString("plan_id");
                    if (offerPlanId != null && !StringsKt.isBlank(offerPlanId)) {
                        planId = offerPlanId;
                    }
                }
                if (planId == null && planOption != null && planOption.planId != null && !activity.isAccountReady()) {
                    planId = planOption.planId;
                }
                state.themeName = planId;
                Integer n2 = null;
                if (optJSONObject2 != null) {
                    // The offer's trial length is clamped to 0..365 and used only when positive.
                    // trial_days 500 gives 365, while 0 or -3 gives 0 and falls back to the signup
                    // trial plan's trialDays. That fallback is dropped once the account is ready,
                    // and the final default is 0.
                    final int h = RangesKt.coerceIn(optJSONObject2.optInt("trial_days", 0), 0, 365);
                    if (h > 0) {
                        n2 = h;
                    }
                }
                if (n2 == null) {
                    Integer o;
                    if (planOption != null) {
                        o = planOption.trialDays;
                        if (activity.isAccountReady()) {
                            o = null;
                        }
                    }
                    else {
                        o = null;
                    }
                    n2 = o;
                }
                int intValue;
                if (n2 != null) {
                    intValue = n2;
                }
                else {
                    intValue = 0;
                }
                state.reconnectAttempts = intValue;
                // With a trial_eligibility object, its eligible flag decides. Without one,
                // eligibility is inferred: the account is not ready, a trial plan id was chosen
                // and the trial length is positive. Example: no object, themeName set,
                // reconnectAttempts 7 and account not ready gives true.
                state.isPasswordSet = optJSONObject != null ? optJSONObject.optBoolean("eligible", false) : !activity.isAccountReady() && state.themeName != null && state.reconnectAttempts > 0;
                boolean isUpgrading;
                // Taken only from trial_eligibility.used, and false when that object is absent.
                if (optJSONObject != null && optJSONObject.optBoolean("used", false)) {
                    isUpgrading = true;
                }
                else {
                    isUpgrading = false;
                }
                state.isUpgrading = isUpgrading;
                // Plans that are not trial-only always pass. A trial-only plan passes only when
                // the account is eligible and both its planId and trialDays equal the values just
                // chosen, so a trial variant for another id or length is hidden.
                final ArrayList servers = new ArrayList();
                for (final Object next2 : iterable) {
                    final PlanOption planOption2 = (PlanOption) next2;
                    if (!planOption2.isTrialOnly) {
                        servers.add(next2);
                    } else if (state.isPasswordSet) {
                        final String themeName2 = state.themeName;
                        if (Intrinsics.areEqual(planOption2.planId, themeName2) && planOption2.trialDays == state.reconnectAttempts) {
                            servers.add(next2);
                        }
                    }
                }
                state.servers = servers;
                // ipv6Mode holds a remembered choice that matches a plan by either optionId or
                // planId. planOption3 keeps that match and later decides the deleted-account path.
                final String ipv6Mode = state.ipv6Mode;
                PlanOption planOption3;
                if (ipv6Mode != null) {
                    final Iterator iterator3 = servers.iterator();
                    do {
                        if (iterator3.hasNext()) {
                            final Object next3 = iterator3.next();
                            final PlanOption planOption4 = (PlanOption) next3;
                            if (!Intrinsics.areEqual(planOption4.optionId, ipv6Mode) && !Intrinsics.areEqual(planOption4.planId, ipv6Mode)) {
                                continue;
                            }
                            planOption3 = (PlanOption) next3;
                            break;
                        }
                        else {
                            planOption3 = null;
                            break;
                        }
                    } while (true);
                }
                else {
                    planOption3 = null;
                }
                PlanOption selectedPlan = planOption3;
                // Without a match, the first plan that is not trial-only is chosen. Failing that,
                // the result of CollectionsKt.first is used.
                if (selectedPlan == null) {
                    for (final Object next4 : servers) {
                        if (!((PlanOption) next4).isTrialOnly) {
                            selectedPlan = (PlanOption) next4;
                            break;
                        }
                    }
                    // When every filtered plan is trial-only, this takes the first of them.
                    if (selectedPlan == null) {
                        selectedPlan = (PlanOption) CollectionsKt.first(servers);
                    }
                }
                String optionId;
                if (selectedPlan != null) {
                    optionId = selectedPlan.optionId;
                }
                else {
                    optionId = null;
                }
                // An empty string is stored instead of null, so tunnelMode is never null after
                // this point.
                if (optionId == null) {
                    optionId = "";
                }
                state.tunnelMode = optionId;
                String message;
                // One message is shown, in priority order: a cleared promotion, then the renewal
                // notice for an active promotion, then the notice that no plans exist. Null means
                // no message.
                if (this.promotionCleared.element) {
                    message = LocalizedStrings.instance.localize("Промокод не действует: срок не начался, закончился или лимит исчерпан. Выберите обычный тариф.");
                }
                else if (this.promoActive.element) {
                    message = VpnMessages2.instance.choose("First, turn off renewal where you purchased your current subscription.", "Сначала отключите автопродление там, где оформлена текущая подписка.");
                }
                else if (servers.isEmpty()) {
                    message = LocalizedStrings.instance.localize("Сейчас нет доступных тарифов.");
                }
                else {
                    message = null;
                }
                state.networkName = message;
                // The screen is refreshed with the new plan list before any auto-apply or
                // preselection below, each of which may refresh again.
                activity.refreshScreen();
                final boolean isTrial = state.isTrial;
                final boolean fromBackground = this.fromBackground.element;
                final boolean accountReady = activity.isAccountReady();
                final boolean isDeleted = state.isDeleted;
                final boolean isConnected = state.isConnected;
                final boolean isVerified = state.isVerified;
                final boolean handoffApplied = activity.handoffApplied;
                // b is true when a handoff was applied or an auth token exists, and either one
                // blocks the promotion auto-apply.
                boolean b = true;
                if (!handoffApplied && state.authToken == null) {
                    b = false;
                }
                final String ipAddress = state.ipAddress;
                // A free promotion plan matching the entered code is applied right away.
                PlanOption planOption6;
                if (isTrial && fromBackground && accountReady && isDeleted && !isConnected && !isVerified && !b && ipAddress != null && !StringsKt.isBlank(ipAddress)) {
                    // singleOrNull yields null unless the filtered list holds exactly one plan.
                    // That single plan must be a free (amountMinor 0) promotion plan of benefit
                    // type plan whose promotionID equals the stored code.
                    final PlanOption planOption7 = (PlanOption) CollectionsKt.singleOrNull(servers);
                    if (planOption7 != null && planOption7.isPromotion && Intrinsics.areEqual(planOption7.promotionBenefitType, "plan") && Intrinsics.areEqual(planOption7.promotionID, ipAddress) && planOption7.amountMinor == 0 && !planOption7.isTrialOnly && !planOption7.isSignupTrial) {
                        planOption6 = planOption7;
                    } else {
                        planOption6 = null;
                    }
                } else {
                    planOption6 = null;
                }
                final Screen plan = Screen.PLAN;
                // Auto-apply also needs the plan screen and an unsynced state. isTrial is cleared
                // and the pending state saved before applyPromoCode runs.
                if (planOption6 != null && !state.isSynced && state.screen == plan) {
                    state.setTunnelMode(planOption6.optionId);
                    state.isTrial = false;
                    activity.savePendingState();
                    activity.applyPromoCode(planOption6, true);
                } else {
                    final String ipAddress2 = state.ipAddress;
                    final Handler mainHandler = activity.mainHandler;
                    // A stored promotion code queues its own activity action and skips every step
                    // below, because control falls through to the final return.
                    if (ipAddress2 != null) {
                        mainHandler.post(new ActivityActionRunnable2(activity, 14));
                    } else {
                        // A remembered plan on a deleted account ends here. A free plan marks the
                        // activity hidden and connecting; otherwise, with state.isAutoConnect set,
                        // the metered and split flags are set. Each of these requires no pending
                        // payment, and the action is queued either way.
                        if (planOption3 != null && state.isDeleted) {
                            if (planOption3.isFreePlan && !activity.hasPaymentPending) {
                                activity.hidden = true;
                                activity.connecting = true;
                                activity.refreshScreen();
                            } else if (state.isAutoConnect && !activity.hasPaymentPending) {
                                activity.isMeteredAllowed = true;
                                activity.isSplitTunnel = true;
                                activity.refreshScreen();
                            }
                            mainHandler.post(new ActivityActionRunnable2(activity, 15));
                            return Unit.INSTANCE;
                        }
                        PlanOption planOption8 = null;
                        for (final Object next5 : servers) {
                            if (((PlanOption) next5).isFreePlan) {
                                planOption8 = (PlanOption) next5;
                                break;
                            }
                        }
                        PlanOption planOption10 = null;
                        for (final Object next6 : servers) {
                            final PlanOption planOption9 = (PlanOption) next6;
                            if (!planOption9.isSignupTrial) {
                                continue;
                            }
                            // The trial plan must be a signup trial whose planId equals the
                            // themeName chosen above; the first match wins.
                            final String themeName3 = state.themeName;
                            if (Intrinsics.areEqual(planOption9.planId, themeName3)) {
                                planOption10 = planOption9;
                                break;
                            }
                        }
                        boolean profileReady = true;
                        // profileReady is true for a ready account. Otherwise it needs a non-empty
                        // timezone and a non-blank result from toTrimmedLowercase of countryCode.
                        if (!activity.isAccountReady() && (state.timezone.length() <= 0 || StringsKt.isBlank(WelraLioMainActivity.toTrimmedLowercase(state.countryCode)))) {
                            profileReady = false;
                        }
                        boolean b2;
                        // ipAddress is already null in this branch, so b2 reduces to offerCode
                        // being non-null, and that blocks both preselections.
                        if (state.offerCode == null && state.ipAddress == null) {
                            b2 = false;
                        }
                        else {
                            b2 = true;
                        }
                        // Preselect the free plan once on the plan screen.
                        if (state.screen == plan && !state.isSynced) {
                            final boolean hasFreePlan = planOption8 != null;
                            final boolean onboardingComplete = activity.isOnboardingComplete();
                            final boolean hasPaymentPending = activity.hasPaymentPending;
                            final boolean hasIpv6Mode = state.ipv6Mode != null;
                            final boolean handoffApplied2 = activity.handoffApplied;
                            final boolean hidden = activity.hidden;
                            // activity.hidden must be false here and is then set to true, so a
                            // later call with hidden still set skips this step. isAutoConnect is
                            // turned off before the action is queued.
                            if (hasFreePlan && !onboardingComplete && !hasPaymentPending && !b2 && !hasIpv6Mode && !handoffApplied2 && profileReady && !hidden) {
                                activity.hidden = true;
                                activity.connecting = true;
                                final PlanOption e3 = planOption8;
                                if (e3 == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                state.setTunnelMode(e3.optionId);
                                state.isAutoConnect = false;
                                activity.refreshScreen();
                                mainHandler.post(new ActivityActionRunnable2(activity, 16));
                                return Unit.INSTANCE;
                            }
                        }
                        // Otherwise preselect the signup trial plan once, if the account is eligible.
                        if (state.screen == plan && !state.isSynced) {
                            final boolean hasTrialPlan = planOption10 != null && state.reconnectAttempts > 0;
                            final boolean isPasswordSet = state.isPasswordSet;
                            final boolean onboardingComplete2 = activity.isOnboardingComplete();
                            final boolean hasPaymentPending2 = activity.hasPaymentPending;
                            final boolean hasIpv6Mode2 = state.ipv6Mode != null;
                            final boolean handoffApplied3 = activity.handoffApplied;
                            final boolean isMeteredAllowed = activity.isMeteredAllowed;
                            // isMeteredAllowed plays the same one-shot role for the trial plan,
                            // which also needs a positive trial length and eligibility. Here
                            // isAutoConnect is turned on.
                            if (hasTrialPlan && isPasswordSet && !onboardingComplete2 && !hasPaymentPending2 && !b2 && !hasIpv6Mode2 && !handoffApplied3 && profileReady && !isMeteredAllowed) {
                                activity.isMeteredAllowed = true;
                                activity.isSplitTunnel = true;
                                final PlanOption e4 = planOption10;
                                if (e4 == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                state.setTunnelMode(e4.optionId);
                                state.isAutoConnect = true;
                                activity.refreshScreen();
                                mainHandler.post(new ActivityActionRunnable2(activity, 17));
                            }
                        }
                    }
                }
            } else {
                activity.handleStaleResponse();
            }
        } else {
            // Both mismatch cases end in handleStaleResponse and change nothing in plans or
            // promotion state, apart from the showOnboarding reset above.
            activity.handleStaleResponse();
        }
        return Unit.INSTANCE;
    }
}
