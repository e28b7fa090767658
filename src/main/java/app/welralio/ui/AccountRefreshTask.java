/*
 * Refreshes account state away from the UI: it fetches the subscription through BillingApi, parses
 * the access timeline and entitlement, decides whether the requested plan or promotion now
 * matches, and hands a follow-up action to the activity. The two constructors fix mode to 0 or 1,
 * and payload holds a different type in each. Mode 0 ends in an ApplySessionAction and the other
 * mode in a PlanActivationTask. Each result, success or failure, goes to postIfCurrent with the
 * token's generation and account id. Any exception between the fetch and the post is caught, and a
 * failure action is posted in its place.
 */
package app.welralio.ui;

import app.access.AccessSegmentSnapshot;
import app.access.AccessStatusKt;
import app.access.AccessTimelineSnapshot;
import app.access.ForegroundAccessObservation;
import app.access.SubscriptionLifecycleNotice;
import app.android.control.EntitlementSnapshot;
import app.api.BillingApi;
import app.welralio.android.WelraLioMainActivity;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Implements Function0 so it can be handed around as a parameterless callback; every path through
 * invoke returns Unit.INSTANCE.
 */
public final class AccountRefreshTask implements Function0 {
    // Selects which of the two refresh flows a() runs.
    public final int mode;
    public final WelraLioMainActivity activity;
    public final AccountOperationToken token;
    /**
     * Holds the promotion string in mode 0 and the ForegroundAccessObservation in mode 1; invoke
     * casts it according to mode, so the constructor used and the mode must agree.
     */
    public final Object payload;
    public final String deviceId;
    /**
     * In mode 0 it chooses PaymentUtils matching, which also takes the activity's pendingCountry,
     * over ResponseParsers.findSegment; in both modes it is also passed on to the follow-up
     * action.
     */
    public final boolean legacyFlow;
    public final boolean notifyUser;
    public final String deviceName;
    public final String deviceKey;
    public final Integer planId;
    public final String tunnelName;
    public final String planPriceId;
    public final Integer serverId;
    public final String linkCode;

    /**
     * Mode 0 constructor; the promotion argument is stored in payload rather than in a field of
     * its own.
     */
    public AccountRefreshTask(WelraLioMainActivity activity, boolean legacyFlow, String deviceId, String deviceName, Integer planId, String deviceKey, String tunnelName, Integer serverId, String planPriceId, String linkCode, String promotion, AccountOperationToken token, boolean notifyUser) {
        mode = 0;
        this.activity = activity;
        this.legacyFlow = legacyFlow;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.planId = planId;
        this.deviceKey = deviceKey;
        this.tunnelName = tunnelName;
        this.serverId = serverId;
        this.planPriceId = planPriceId;
        this.linkCode = linkCode;
        this.payload = promotion;
        this.token = token;
        this.notifyUser = notifyUser;
    }

    /**
     * Mode 1 constructor; the observation is stored in payload and later compared with the fetched
     * timeline.
     */
    public AccountRefreshTask(WelraLioMainActivity activity, String deviceId, String deviceName, String deviceKey, Integer planId, String tunnelName, String planPriceId, Integer serverId, String linkCode, AccountOperationToken token, ForegroundAccessObservation foregroundAccessObservation, boolean legacyFlow, boolean notifyUser) {
        mode = 1;
        this.activity = activity;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceKey = deviceKey;
        this.planId = planId;
        this.tunnelName = tunnelName;
        this.planPriceId = planPriceId;
        this.serverId = serverId;
        this.linkCode = linkCode;
        this.token = token;
        this.payload = foregroundAccessObservation;
        this.legacyFlow = legacyFlow;
        this.notifyUser = notifyUser;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                final WelraLioMainActivity welraLioMainActivity = this.activity;
                final String promotion = (String) this.payload;
                final AccountOperationToken accountOperationToken = this.token;
                // The account id here and token.generation below tag the posted result with the
                // operation that started this refresh.
                final String accountId = accountOperationToken.accountId;
                final boolean notify = this.notifyUser;
                final String code = linkCode;
                try {
                    JSONObject response = BillingApi.getSubscription(welraLioMainActivity.getDependencies().apiClient);
                    // optJSONObject yields null when "subscription" is missing or is not an
                    // object, so every subscription-derived value below becomes null and the
                    // active-and-paid argument becomes false.
                    final JSONObject subscription = response.optJSONObject("subscription");
                    final AccessTimelineSnapshot timeline = AccessStatusKt.parseAccessTimeline(response);
                    EntitlementSnapshot entitlement = welraLioMainActivity.parseEntitlement(response);
                    // Null when no timeline segment matched the requested device, plan, tunnel and
                    // server.
                    AccessSegmentSnapshot matchingPayment =
                            legacyFlow ? PaymentUtils.findMatchingPayment(timeline, deviceId, welraLioMainActivity.pendingCountry, deviceName, planId, deviceKey, tunnelName, serverId) : ResponseParsers.findSegment(timeline, planId, deviceKey, tunnelName, serverId);

                    // Outside the legacy flow, a plan matches when a timeline segment matched.
                    // Failing that, it matches on the link code alone: no plan price id or plan id
                    // was requested, the code passes StringsKt.isBlank, it equals the entitlement's link
                    // code, and that entitlement is active and paid.
                    boolean matchingPlan = legacyFlow ? PaymentUtils.isPromoValid(subscription != null && entitlement.active && entitlement.paid, deviceId, welraLioMainActivity.pendingCountry, deviceName, planId, deviceKey, tunnelName, subscription != null ? WelraLioMainActivity.readString("plan_price_id", subscription) : null, subscription != null ? WelraLioMainActivity.readString("plan_id", subscription) : null, subscription != null ? WelraLioMainActivity.readString("current_period_end", subscription) : null, timeline, serverId) : matchingPayment != null || (planPriceId == null && planId == null && code != null && !StringsKt.isBlank(code) && code.equals(entitlement.linkCode) && entitlement.active && entitlement.paid);
                    // Pending state is cleared here, before posting, so the clearing does not
                    // depend on the posted action running; the pending payment is cleared only
                    // when a plan price id was requested.
                    if (matchingPlan) {
                        if (planPriceId != null) welraLioMainActivity.clearPendingPayment(planPriceId);
                        welraLioMainActivity.clearPendingPromotion(code, promotion);
                    }
                    // The action receives the match decision together with the raw response, the
                    // subscription object and the matched segment.
                    final ApplySessionAction applySessionAction = new ApplySessionAction(welraLioMainActivity, matchingPlan, entitlement, response, planPriceId, subscription, matchingPayment, notify, this.legacyFlow);
                    welraLioMainActivity.postIfCurrent(accountOperationToken.generation, accountId, applySessionAction);
                    return Unit.INSTANCE;
                } catch (Exception ignored) {
                }
                // Failure path, posted under the same generation and account id as a success would
                // be.
                MainActivityAction failure = new MainActivityAction(welraLioMainActivity, 7);
                welraLioMainActivity.postIfCurrent(accountOperationToken.generation, accountId, failure);
                return Unit.INSTANCE;
            }

            // Runs for any mode other than 0; the constructors only ever set 1.
            default: {
                final WelraLioMainActivity welraLioMainActivity = this.activity;
                final String deviceId = this.deviceId;
                final String deviceName = this.deviceName;
                final String deviceKey = this.deviceKey;
                final Integer planId = this.planId;
                final String tunnelName = this.tunnelName;
                final String planPriceId = this.planPriceId;
                final Integer serverId = this.serverId;
                final String accountId = this.token.accountId;
                final AccountOperationToken accountOperationToken = this.token;
                final boolean notify = this.notifyUser;
                ForegroundAccessObservation observation = (ForegroundAccessObservation) this.payload;
                try {
                    JSONObject response = BillingApi.getSubscription(welraLioMainActivity.getDependencies().apiClient);
                    final JSONObject subscription = response.optJSONObject("subscription");
                    EntitlementSnapshot entitlement = welraLioMainActivity.parseEntitlement(response);
                    // The three subscription fields are read once and stay null when the response
                    // has no subscription object.
                    final String subPlanPriceId = subscription != null ? WelraLioMainActivity.readString("plan_price_id", subscription) : null;
                    final String subPlanId = subscription != null ? WelraLioMainActivity.readString("plan_id", subscription) : null;
                    final String subPeriodEnd = subscription != null ? WelraLioMainActivity.readString("current_period_end", subscription) : null;
                    final AccessTimelineSnapshot timeline = AccessStatusKt.parseAccessTimeline(response);
                    // Computed only when a timeline was parsed; it compares what the foreground
                    // observation recorded with the freshly fetched timeline.
                    final SubscriptionLifecycleNotice trialConversion = timeline != null ? AccessStatusKt.detectTrialConversion(observation, timeline) : null;
                    // Unlike mode 0, this always uses PaymentUtils, passing the plan price id and
                    // no pending country.
                    final AccessSegmentSnapshot matchingPayment = PaymentUtils.findMatchingPayment(timeline, deviceId, deviceName, deviceKey, planId, tunnelName, planPriceId, serverId);
                    boolean matchingPlanId = PaymentUtils.isPromoValid(subscription != null && entitlement.active && entitlement.paid, deviceId, deviceName, deviceKey, planId, tunnelName, planPriceId, subPlanPriceId, subPlanId, subPeriodEnd, timeline, serverId);
                    // True only when the plan matched and deviceName equals the subscription's
                    // plan_id string; for example deviceName "p1" with plan_id "p1" gives true,
                    // while plan_id null gives false.
                    final boolean samePlan = matchingPlanId && deviceName != null && deviceName.equals(subPlanId);
                    final String code = linkCode;
                    if (matchingPlanId) {
                        // The pending payment is cleared under the link code here, not under the
                        // plan price id used in mode 0.
                        welraLioMainActivity.clearPendingPayment(code);
                    }
                    final PlanActivationTask runnable = new PlanActivationTask(welraLioMainActivity, code, matchingPlanId, this.legacyFlow, entitlement, response, trialConversion, matchingPayment, notify, samePlan);
                    welraLioMainActivity.postIfCurrent(accountOperationToken.generation, accountId, runnable);
                    return Unit.INSTANCE;
                } catch (Exception ignored) {
                }
                // Failure path for this mode, posted with the same token tagging as the success
                // action.
                MainActivityAction4 failure = new MainActivityAction4(welraLioMainActivity, 18);
                welraLioMainActivity.postIfCurrent(accountOperationToken.generation, accountId, failure);
                return Unit.INSTANCE;
            }
        }
    }
}
