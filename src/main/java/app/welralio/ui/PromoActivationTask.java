/*
 * Redeems a promotion code for a chosen plan and reports the outcome to the activity as a posted
 * follow-up task. invoke calls redeemPromotion with a derived idempotency key. It then either
 * hands off to a checkout check, or confirms the activation, gathers entitlement and access
 * timeline data and posts a PlanUpdateTask. Every outcome, failures included, is posted through
 * postIfCurrent with the generation and tenant id taken from the stored AccountOperationToken.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import app.access.AccessStatusKt;
import app.access.AccessSegmentSnapshot;
import app.android.control.CorrelationContext;
import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import app.android.control.HexDigest;
import app.api.ApiException;
import app.api.BillingApi;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class PromoActivationTask implements Function0 {
    public final WelraLioMainActivity activity;
    public final String userId;
    public final PlanOption plan;
    public final boolean forceRefresh;
    public final boolean isLinkPromo;
    public final String promotionId;
    public final String promoLabel;
    public final AccountOperationToken target;
    public final Integer limit;
    public final long chatId;

    public PromoActivationTask(WelraLioMainActivity activity, String telegramStringId, PlanOption planOption, boolean forceRefresh, boolean isLinkPromo, String promotionCodeInput, String successText, AccountOperationToken token, Integer rowNumber, long calendarType) {
        this.activity = activity;
        this.userId = telegramStringId;
        this.plan = planOption;
        this.forceRefresh = forceRefresh;
        this.isLinkPromo = isLinkPromo;
        this.promotionId = promotionCodeInput;
        this.promoLabel = successText;
        this.target = token;
        this.limit = rowNumber;
        this.chatId = calendarType;
    }

    @Override
    public final Object invoke() {
        final WelraLioMainActivity av = this.activity;
        final String userId = this.userId;
        PlanOption plan = this.plan;
        boolean forceRefresh = this.forceRefresh;
        final String promoLabelFinal = this.promoLabel;
        AccountOperationToken target = this.target;
        String tenantID = target.tenantID;
        long generation = target.generation;
        final Integer limit = this.limit;
        final long destinationChatId = this.chatId;
        AtomicLong atomic = WelraLioMainActivity.nextRequestId;
        try {
            BillingApi billing = av.getDependencies().billingApi;
            String optionId = plan.optionId;
            boolean supportsLinkActivation = this.isLinkPromo;
            String eventToken = this.promotionId;
            // Link redemptions key on user id, promotion code and option id and keep the first 32
            // hex characters of the SHA-256. Replacement redemptions key on code, option id and
            // promoLabel, with no user id, and keep 20. The same inputs therefore always give the
            // same key, prefixed android_promo_link_ or android_promo_replace_.
            String idempotencyKey = supportsLinkActivation ? "android_promo_link_" + StringsKt.take(HexDigest.sha256Hex(userId + ":" + eventToken + ":" + optionId), 32) : "android_promo_replace_" + StringsKt.take(HexDigest.sha256Hex(eventToken + ":" + optionId + ":" + promoLabelFinal), 20);
            JSONObject resp = billing.redeemPromotion(userId, optionId, forceRefresh, new CorrelationContext(3, null, idempotencyKey));
            // A checkout activation skips confirmation, entitlement parsing and
            // markPromotionRedeemed; only AccountCheckTask with mode 1 is posted.
            if (Intrinsics.areEqual(resp.optString("activation_kind"), "checkout")) {
                AccountCheckTask task2 = new AccountCheckTask(av, userId, destinationChatId, 1);
                av.postIfCurrent(generation, tenantID, task2);
                return Unit.INSTANCE;
            }
            if (supportsLinkActivation) {
                String expectedPromoID = eventToken;
                String status = resp.optString("status");
                String activationKind = resp.optString("activation_kind");
                String promoID = resp.optString("promotion_id");
                boolean applied = Intrinsics.areEqual(status, "applied");
                boolean direct = Intrinsics.areEqual(activationKind, "direct");
                // optString gives an empty string for absent keys, so a response missing status,
                // activation_kind or promotion_id fails this check. The thrown exception is caught
                // by the generic Exception handler below, not the ApiException one.
                if (!applied || !direct || StringsKt.isBlank(expectedPromoID) || !Intrinsics.areEqual(promoID, expectedPromoID)) {
                    throw new IllegalStateException("Promotion activation was not confirmed");
                }
            }
            JSONObject entitlementJson = resp.optJSONObject("entitlement");
            // When the redeem response carries no entitlement object, a separate entitlements
            // fetch supplies it.
            if (entitlementJson == null) {
                entitlementJson = BillingApi.fetchEntitlements(av.getDependencies().billingApi);
            }
            final EntitlementSnapshot entitlement = EntitlementSupport.parseEntitlement(entitlementJson);
            // Without a timeline, resp is replaced by the subscription response, and that
            // replacement is what PromoAppliedTask receives.
            if (AccessStatusKt.parseAccessTimeline(resp) == null) {
                resp = BillingApi.getSubscription(av.getDependencies().billingApi);
            }
            // The timeline is parsed again from resp, which by now may be the subscription
            // response; the limit and the plan's option, plan id and billing period are passed
            // alongside it.
            AccessSegmentSnapshot regionSettings = ResponseParsers.resolveRegionSettings(AccessStatusKt.parseAccessTimeline(resp), limit, plan.optionId, plan.planId, plan.billingPeriodMonths);
            // The redemption is recorded before the result task is posted, regardless of what
            // postIfCurrent then does with that task.
            av.markPromotionRedeemed(eventToken, userId);
            PlanUpdateTask task3 = new PlanUpdateTask(av, userId, destinationChatId, entitlement, resp, plan, regionSettings);
            av.postIfCurrent(generation, tenantID, task3);
        } catch (ApiException error) {
            AccountTask task5 = new AccountTask(av, userId, destinationChatId, error, plan, 3);
            av.postIfCurrent(generation, tenantID, task5);
        } catch (Exception error) {
            AccountCheckTask task4 = new AccountCheckTask(av, userId, destinationChatId, 2);
            av.postIfCurrent(generation, tenantID, task4);
        }
        return Unit.INSTANCE;
    }
}
