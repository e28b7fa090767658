package app.welralio.ui;

import app.android.control.EntitlementSupport;
import app.welralio.android.WelraLioMainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * The access check's answer for the plan screen: the entitlement it loaded, and for a promotion or
 * licence code either its plan options (the promo plan screen) or the app's message that the code
 * was not accepted.
 */
public final class ShowPlansTask implements Function0 {
    public final WelraLioMainActivity activity;
    public final String code;
    public final long deadline;
    public final Ref.BooleanRef entitlementsLoaded;
    public final Ref.ObjectRef entitlements;
    public final Ref.BooleanRef promotionRejected;
    public final Ref.ObjectRef promotionId;
    public final Ref.ObjectRef benefitType;
    public final Ref.BooleanRef replacesCurrent;
    public final Ref.BooleanRef requiresCancellation;
    public final List options;
    public final Ref.BooleanRef planOnly;
    public final Ref.ObjectRef subscription;

    public ShowPlansTask(WelraLioMainActivity activity, String code, long deadline, Ref.BooleanRef entitlementsLoaded, Ref.ObjectRef entitlements,
            Ref.BooleanRef promotionRejected, Ref.ObjectRef promotionId, Ref.ObjectRef benefitType, Ref.BooleanRef replacesCurrent,
            Ref.BooleanRef requiresCancellation, List options, Ref.BooleanRef planOnly, Ref.ObjectRef subscription) {
        this.activity = activity;
        this.code = code;
        this.deadline = deadline;
        this.entitlementsLoaded = entitlementsLoaded;
        this.entitlements = entitlements;
        this.promotionRejected = promotionRejected;
        this.promotionId = promotionId;
        this.benefitType = benefitType;
        this.replacesCurrent = replacesCurrent;
        this.requiresCancellation = requiresCancellation;
        this.options = options;
        this.planOnly = planOnly;
        this.subscription = subscription;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        SessionState state = activity.state;
        activity.fetchInFlight = false;
        activity.entitlementsLoaded = this.entitlementsLoaded.element;
        JSONObject loaded = (JSONObject) this.entitlements.element;
        if (loaded != null && activity.applyEntitlement(EntitlementSupport.parseEntitlement(loaded.optJSONObject("entitlement") != null ? loaded.optJSONObject("entitlement") : loaded))) {
            activity.applySubscriptionStatus(loaded, false);
        }
        if (this.subscription.element != null) {
            activity.applySubscriptionInfo(activity.currentPlanName(), (JSONObject) this.subscription.element);
        }
        if (this.code != null) {
            if (this.promotionRejected.element || this.options.isEmpty()) {
                // The code is dropped; the plan screen shows why.
                state.offerCode = null;
                state.servers = EmptyList.INSTANCE;
                state.availablePlans = EmptyList.INSTANCE;
                state.networkName = VpnMessages2.invalidCodeMessage();
            } else {
                state.servers = this.options;
                state.availablePlans = this.options;
                state.ipAddress = (String) this.promotionId.element;
                state.promotionBenefitType = (String) this.benefitType.element;
                state.setTunnelMode(ResponseParsers.findPlanName(state.tunnelMode, this.options));
                state.networkName = null;
            }
        } else {
            // The trial on offer, by SubscriptionRefresher's rules: the answer's trial_offer and
            // trial_eligibility, else (no account yet) the catalogue's signup trial option.
            JSONObject offer = loaded != null ? loaded.optJSONObject("trial_offer") : null;
            JSONObject eligibility = loaded != null ? loaded.optJSONObject("trial_eligibility") : null;
            PlanOption signupTrial = null;
            for (Object each : this.options) {
                if (((PlanOption) each).isSignupTrial && signupTrial == null) {
                    signupTrial = (PlanOption) each;
                }
            }
            boolean local = signupTrial != null && !activity.isAccountReady();
            String offerPlan = offer != null ? offer.optString("plan_id") : "";
            state.themeName = !offerPlan.isEmpty() ? offerPlan : local ? signupTrial.planId : null;
            int offerDays = offer != null ? Math.max(0, Math.min(365, offer.optInt("trial_days", 0))) : 0;
            state.reconnectAttempts = offerDays > 0 ? offerDays : local ? signupTrial.trialDays : 0;
            state.isPasswordSet = eligibility != null ? eligibility.optBoolean("eligible", false)
                    : !activity.isAccountReady() && state.themeName != null && state.reconnectAttempts > 0;
            state.isUpgrading = eligibility != null && eligibility.optBoolean("used", false);
            // The plan list the screen and a resumed plan choice (MainActivityAction5 25) look in.
            state.servers = this.options;
        }
        activity.refreshScreen();
        return Unit.INSTANCE;
    }
}
