// Part of the local replacement of the backend server (a stand-in, not the real service):
// the /v1/billing endpoints the client calls: the plan catalogue (from stubs/server/plans.json),
// subscription, entitlement and access timeline, trial, promotion and licence codes, checkout and
// payment-method setup sessions (paid or completed on the provider's side under /provider/...),
// renewal at period end, cancel/resume/reactivate, invoices, access awards, and the check of
// Google Play purchase tokens against the purchases Play is known to hold (none unless a test
// puts one in Store.playPurchases). Entitlement is computed here from this state alone.
package backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps each tenant's billing in a TenantBilling inside State.billing, and nearly every handler
 * reaches it through billing(request), whose call to advance first rolls elapsed periods forward.
 * An external subscription with a default card renews with a paid invoice, one without a card
 * turns past_due, and any other ends as canceled or expired. start adds a subscription, marks the
 * previous current one replaced and raises version. Entitlement and the timeline come from the
 * current subscription plus uncanceled time awards that have not ended, sorted by start. Checkout
 * and setup sessions stay open until their /provider routes complete them.
 */
public final class BillingHandlers {
    /** The data file; a system property may point elsewhere. */
    static final String PLANS_FILE = System.getProperty("backend.plans", "stubs/server/plans.json");

    /** The billing part of the server's state (State.billing). */
    public static final class Store {
        public Map<String, Object> catalogue;
        final Map<String, TenantBilling> tenants = new HashMap<>();
        final Map<String, Checkout> checkouts = new LinkedHashMap<>();
        final Map<String, Setup> setups = new LinkedHashMap<>();
        final Map<String, Integer> redemptions = new HashMap<>();
        /** The purchases Google Play holds, by purchase token: plan_price_id. Empty: nothing was bought. */
        public final Map<String, String> playPurchases = new HashMap<>();
    }

    static final class TenantBilling {
        final List<Subscription> subscriptions = new ArrayList<>();
        final List<Map<String, Object>> invoices = new ArrayList<>();
        final List<PaymentMethod> paymentMethods = new ArrayList<>();
        final List<Award> awards = new ArrayList<>();
        final List<String> usedPromotions = new ArrayList<>();
        final List<String> usedPlayTokens = new ArrayList<>();
        boolean trialUsed;
        /** The discount code last previewed, which the next checkout of its price applies. */
        Map<String, Object> discount;
        int version = 1;
    }

    static final class Subscription {
        String id;
        String planId;
        String planPriceId;
        String provider;
        String status;
        String promotionId;
        int months;
        Instant periodStart;
        Instant periodEnd;
        boolean cancelAtPeriodEnd;
    }

    static final class PaymentMethod {
        String id;
        String brand;
        String last4;
        int expMonth;
        int expYear;
        boolean isDefault;
        String status = "active";
    }

    static final class Award {
        String id;
        String action;
        String category;
        String planId;
        long amount;
        String unit;
        Instant issuedAt;
        Instant accessBefore;
        Instant startsAt;
        Instant endsAt;
        boolean canceled;
    }

    record Checkout(String id, String tenantId, String planPriceId, String[] status, Map<String, Object> discount) {
    }

    record Setup(String id, String tenantId, String[] status) {
    }

    void register(Router router) {
        router.add("GET", "/v1/billing/plans", this::plans);
        router.add("GET", "/v1/billing/usage/current", this::usage);
        router.add("GET", "/v1/billing/subscription", this::subscription);
        router.add("GET", "/v1/billing/entitlements/current", this::entitlement);
        router.add("POST", "/v1/billing/trials", this::trial);
        router.add("POST", "/v1/billing/promotions/preview", this::previewPromotion);
        router.add("POST", "/v1/billing/promotions/redeem", this::redeemPromotion);
        router.add("POST", "/v1/billing/checkout-sessions", this::checkout);
        router.add("GET", "/provider/checkout-sessions/{id}", this::checkoutPage);
        router.add("POST", "/provider/checkout-sessions/{id}/pay", this::payCheckout);
        router.add("POST", "/v1/billing/subscriptions/{id}/cancel", request -> change(request, "cancel"));
        router.add("POST", "/v1/billing/subscriptions/{id}/resume", request -> change(request, "resume"));
        router.add("POST", "/v1/billing/subscriptions/{id}/reactivate", request -> change(request, "reactivate"));
        router.add("GET", "/v1/billing/account", this::account);
        router.add("GET", "/v1/billing/payment-methods", this::paymentMethods);
        router.add("PATCH", "/v1/billing/payment-methods/{id}", this::updatePaymentMethod);
        router.add("POST", "/v1/billing/payment-method-setup-sessions", this::setup);
        router.add("GET", "/provider/setup-sessions/{id}", this::setupPage);
        router.add("POST", "/provider/setup-sessions/{id}/complete", this::completeSetup);
        router.add("GET", "/v1/billing/invoices", this::invoices);
        router.add("GET", "/v1/billing/access-awards", this::awards);
        router.add("GET", "/v1/billing/access-awards/{id}", this::award);
        router.add("POST", "/v1/billing/google-play/purchases", this::googlePlayPurchase);
    }

    // ----- catalogue -----

    @SuppressWarnings("unchecked")
    static Map<String, Object> catalogue(State state) {
        Store store = state.billing;
        if (store.catalogue == null) {
            try {
                store.catalogue = (Map<String, Object>) Json.parse(Files.readString(Path.of(PLANS_FILE)));
            } catch (IOException e) {
                throw new IllegalStateException("plan catalogue " + PLANS_FILE + " not readable", e);
            }
        }
        return store.catalogue;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    static Map<String, Object> plan(State state, String planId) {
        for (Map<String, Object> plan : list(catalogue(state), "plans")) {
            if (plan.get("plan_id").equals(planId) && "active".equals(plan.get("status"))) {
                return plan;
            }
        }
        return null;
    }

    /** The plan and price of a plan_price_id, or null. */
    static Map<String, Object>[] price(State state, String planPriceId) {
        for (Map<String, Object> plan : list(catalogue(state), "plans")) {
            for (Map<String, Object> price : list(plan, "prices")) {
                if (price.get("plan_price_id").equals(planPriceId) && "active".equals(price.get("status")) && "active".equals(plan.get("status"))) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object>[] found = new Map[]{plan, price};
                    return found;
                }
            }
        }
        return null;
    }

    static Map<String, Object> freePlan(State state) {
        for (Map<String, Object> plan : list(catalogue(state), "plans")) {
            if (Boolean.TRUE.equals(plan.get("is_free_plan")) && "active".equals(plan.get("status"))) {
                return plan;
            }
        }
        return null;
    }

    static Map<String, Object> promotion(State state, String code) {
        if (code == null) {
            return null;
        }
        String normal = code.trim().toUpperCase(Locale.ROOT);
        for (Map<String, Object> promotion : list(catalogue(state), "promotions")) {
            if (promotion.get("code").equals(normal)) {
                return promotion;
            }
        }
        return null;
    }

    /** The public catalogue: the app asks for it without a session (before sign-up too). */
    private Object plans(Request request) {
        String tenantType = request.query("tenant_type");
        String audience = request.query("audience");
        List<Object> plans = new ArrayList<>();
        for (Map<String, Object> plan : list(catalogue(request.state), "plans")) {
            if (!"active".equals(plan.get("status")) || tenantType != null && !tenantType.equals(plan.get("tenant_type"))
                    || audience != null && !audience.equals(plan.get("audience"))) {
                continue;
            }
            Map<String, Object> copy = new LinkedHashMap<>(plan);
            copy.put("is_recommended", plan.get("recommended"));
            Map<String, Object> trial = trialOffer(request);
            if (trial != null && plan.get("plan_id").equals(trial.get("plan_id"))) {
                // The trial is offered to a signed-in account that may still take it, as a trial price of its plan.
                List<Object> prices = new ArrayList<>(list(plan, "prices"));
                prices.add(Json.obj("plan_price_id", plan.get("plan_id") + "_trial", "interval", "trial", "amount_minor", 0L, "currency", "EUR",
                        "trial_days", trial.get("trial_days"), "status", "active"));
                copy.put("prices", prices);
            }
            plans.add(copy);
        }
        Map<String, Object> body = Json.obj("plans", plans);
        Map<String, Object> free = freePlan(request.state);
        boolean customer = request.header("Authorization") != null && !billing(request).subscriptions.isEmpty();
        body.put("new_customer_offer", free == null || customer ? null : Json.obj("mode", "free_plan",
                "free_plan", Json.obj("plan_id", free.get("plan_id"), "public_name", free.get("public_name"), "features", free.get("features"),
                        "limits", free.get("limits"), "enforcement_defaults", free.get("enforcement_defaults"))));
        return body;
    }

    // ----- tenant state, renewal -----

    /** The caller's billing record, with its subscription moved on to the present (renewal, expiry). */
    static TenantBilling billing(Request request) {
        State.Caller caller = request.caller();
        return advance(request.state, request.state.billing.tenants.computeIfAbsent(caller.tenant().id(), id -> new TenantBilling()));
    }

    static Subscription current(TenantBilling billing) {
        for (int i = billing.subscriptions.size() - 1; i >= 0; i--) {
            Subscription subscription = billing.subscriptions.get(i);
            if (!subscription.status.equals("canceled") && !subscription.status.equals("expired") && !subscription.status.equals("replaced")) {
                return subscription;
            }
        }
        return null;
    }

    static PaymentMethod defaultMethod(TenantBilling billing) {
        for (PaymentMethod method : billing.paymentMethods) {
            if (method.isDefault && method.status.equals("active")) {
                return method;
            }
        }
        return null;
    }

    static TenantBilling advance(State state, TenantBilling billing) {
        Instant now = state.now();
        Subscription subscription = current(billing);
        while (subscription != null && !subscription.periodEnd.isAfter(now)) {
            billing.version++;
            if (subscription.provider.equals("external") && !subscription.cancelAtPeriodEnd && subscription.status.equals("active")) {
                if (defaultMethod(billing) == null) {
                    subscription.status = "past_due";
                    return billing;
                }
                subscription.periodStart = subscription.periodEnd;
                subscription.periodEnd = plusMonths(subscription.periodStart, subscription.months);
                invoice(state, billing, subscription, "paid");
            } else if (subscription.status.equals("past_due")) {
                return billing;
            } else {
                subscription.status = subscription.cancelAtPeriodEnd ? "canceled" : "expired";
                subscription = current(billing);
            }
        }
        return billing;
    }

    static Instant plusMonths(Instant from, int months) {
        return from.atOffset(ZoneOffset.UTC).plusMonths(months).toInstant();
    }

    static void invoice(State state, TenantBilling billing, Subscription subscription, String status) {
        invoice(state, billing, subscription, status, 0);
    }

    static void invoice(State state, TenantBilling billing, Subscription subscription, String status, long percentOff) {
        Map<String, Object>[] found = price(state, subscription.planPriceId);
        long amount = found == null ? 0 : ((Number) found[1].get("amount_minor")).longValue() * (100 - percentOff) / 100;
        billing.invoices.add(0, Json.obj("invoice_id", state.newId("inv"), "number", "INV-" + (billing.invoices.size() + 1),
                "status", status, "amount_due_minor", amount, "amount_paid_minor", status.equals("paid") ? amount : 0L,
                "currency", found == null ? "EUR" : found[1].get("currency"), "subscription_id", subscription.id,
                "plan_price_id", subscription.planPriceId, "period_start", subscription.periodStart.toString(),
                "period_end", subscription.periodEnd.toString(), "created_at", state.now().toString()));
    }

    // ----- entitlement and timeline -----

    record Segment(String id, String subscriptionId, String kind, String planId, String planPriceId, String provider, Integer months, Instant startsAt, Instant endsAt, String promotionId) {
    }

    static List<Segment> segments(State state, TenantBilling billing) {
        List<Segment> segments = new ArrayList<>();
        Subscription subscription = current(billing);
        if (subscription != null && !subscription.status.equals("past_due")) {
            String kind = subscription.provider.equals("trial") ? "trial" : subscription.provider.equals("promotion") ? "promotion" : "paid";
            segments.add(new Segment("seg_" + subscription.id + "_" + subscription.periodStart.getEpochSecond(), subscription.id, kind, subscription.planId,
                    subscription.planPriceId, subscription.provider, subscription.months, subscription.periodStart, subscription.periodEnd, subscription.promotionId));
        }
        for (Award award : billing.awards) {
            if (!award.canceled && award.action.equals("grant_time")) {
                segments.add(new Segment("seg_" + award.id, null, "award", award.planId, null, "award", null, award.startsAt, award.endsAt, null));
            }
        }
        segments.removeIf(segment -> !segment.endsAt.isAfter(state.now()));
        segments.sort((a, b) -> a.startsAt.compareTo(b.startsAt));
        return segments;
    }

    static Segment currentSegment(State state, List<Segment> segments) {
        for (Segment segment : segments) {
            if (!segment.startsAt.isAfter(state.now())) {
                return segment;
            }
        }
        return null;
    }

    static Map<String, Object> entitlement(State state, TenantBilling billing) {
        Segment segment = currentSegment(state, segments(state, billing));
        Map<String, Object> plan = segment != null ? plan(state, segment.planId) : freePlan(state);
        Map<String, Object> body = Json.obj("version", billing.version, "entitlement_version", billing.version);
        if (plan == null) {
            body.put("status", "blocked");
            body.put("reason_code", "no_active_plan");
            body.put("enforcement", Json.obj("new_sessions_allowed", false, "credential_issue_allowed", false));
            body.put("features", Json.obj());
            body.put("limits", Json.obj());
            body.put("source", Json.obj("deny_reason", "no_active_plan"));
            return body;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> defaults = (Map<String, Object>) plan.get("enforcement_defaults");
        body.put("status", "active");
        body.put("enforcement", Json.obj("new_sessions_allowed", defaults.get("vpn.sessions.new_allowed"),
                "credential_issue_allowed", defaults.get("gateway.credentials.issue_allowed")));
        body.put("features", plan.get("features"));
        body.put("limits", plan.get("limits"));
        body.put("source", Json.obj("plan_id", plan.get("plan_id"), "plan_name", plan.get("public_name"),
                "kind", segment == null ? "free_plan" : segment.kind, "promotion_id", segment == null ? null : segment.promotionId,
                "current_period_end", segment == null ? null : segment.endsAt.toString()));
        return body;
    }

    static Map<String, Object> segmentJson(State state, Segment segment, int version) {
        Map<String, Object> plan = plan(state, segment.planId);
        return Json.obj("access_segment_id", segment.id, "subscription_id", segment.subscriptionId, "kind", segment.kind,
                "plan_id", segment.planId, "plan_price_id", segment.planPriceId, "plan_name", plan == null ? null : plan.get("public_name"),
                "provider", segment.provider, "billing_period_months", segment.months, "starts_at", segment.startsAt.toString(),
                "ends_at", segment.endsAt.toString(), "timeline_version", version);
    }

    static Map<String, Object> timeline(State state, TenantBilling billing) {
        List<Segment> segments = segments(state, billing);
        Segment current = currentSegment(state, segments);
        List<Object> future = new ArrayList<>();
        Instant through = current == null ? null : current.endsAt;
        Instant next = null;
        for (Segment segment : segments) {
            if (segment == current) {
                continue;
            }
            future.add(segmentJson(state, segment, billing.version));
            if (next == null) {
                next = segment.startsAt;
            }
            if (through != null && !segment.startsAt.isAfter(through) && segment.endsAt.isAfter(through)) {
                through = segment.endsAt;
            }
        }
        return Json.obj("timeline_version", billing.version, "current_segment", current == null ? null : segmentJson(state, current, billing.version),
                "future_segments", future, "current_access_end", current == null ? null : current.endsAt.toString(),
                "next_access_start", next == null ? null : next.toString(), "continuous_access_through", through == null ? null : through.toString(),
                "trial_preserved", false);
    }

    static Map<String, Object> subscriptionJson(Subscription subscription) {
        if (subscription == null) {
            return null;
        }
        // A subscription whose renewal was turned off is reported as the app names it: active until its period ends.
        String status = subscription.cancelAtPeriodEnd && subscription.status.equals("active") ? "canceled_period_active" : subscription.status;
        return Json.obj("subscription_id", subscription.id, "id", subscription.id, "status", status, "plan_id", subscription.planId,
                "plan_price_id", subscription.planPriceId, "provider", subscription.provider, "billing_period_months", subscription.months,
                "current_period_start", subscription.periodStart.toString(), "current_period_end", subscription.periodEnd.toString(),
                "cancel_at_period_end", subscription.cancelAtPeriodEnd, "renewal_mode", subscription.provider.equals("external") ? "automatic"
                        : subscription.provider.equals("trial") ? "trial" : "manual");
    }

    /** subscription, entitlement and access_timeline of the caller, the shape several answers share. */
    static Map<String, Object> status(State state, TenantBilling billing) {
        Subscription subscription = current(billing);
        Map<String, Object> json = subscriptionJson(subscription);
        return Json.obj("status", json == null ? "none" : json.get("status"), "subscription", json,
                "entitlement", entitlement(state, billing), "access_timeline", timeline(state, billing));
    }

    private Object subscription(Request request) {
        TenantBilling billing = billing(request);
        Map<String, Object> body = status(request.state, billing);
        body.put("trial_offer", trialOffer(request));
        body.put("trial_eligibility", Json.obj("eligible", body.get("trial_offer") != null, "used", billing.trialUsed));
        return body;
    }

    /** The trial of the catalogue (plan_id, trial_days) while the signed-in caller may start it, else null. */
    static Map<String, Object> trialOffer(Request request) {
        @SuppressWarnings("unchecked")
        Map<String, Object> trial = (Map<String, Object>) catalogue(request.state).get("trial");
        if (trial == null || request.header("Authorization") == null || plan(request.state, (String) trial.get("plan_id")) == null) {
            return null;
        }
        TenantBilling billing = billing(request);
        return billing.trialUsed || current(billing) != null ? null : Json.obj("plan_id", trial.get("plan_id"), "trial_days", trial.get("days"));
    }

    private Object entitlement(Request request) {
        return entitlement(request.state, billing(request));
    }

    private Object usage(Request request) {
        TenantBilling billing = billing(request);
        Map<String, Object> entitlement = entitlement(request.state, billing);
        @SuppressWarnings("unchecked")
        Map<String, Object> limits = (Map<String, Object>) entitlement.get("limits");
        Instant start = request.state.now().atOffset(ZoneOffset.UTC).withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).toInstant();
        Object limit = limits.get("usage.monthly_routed_bytes_per_user");
        long[] routed = VpnHandlers.routedThisMonth(request.state, request.caller().tenant().id());
        boolean reached = limit instanceof Long max && max > 0 && routed[0] >= max;
        return Json.obj("period_start", start.toString(), "period_end", plusMonths(start, 1).toString(), "bytes_routed_used", routed[0],
                "bytes_routed_limit", limit == null ? 0L : limit, "duration_seconds", routed[1], "sessions_count", routed[2],
                "limit_state", reached ? "limit_reached" : "within_limit");
    }

    // ----- trial, promotions, checkout -----

    static boolean hasPaidAccess(TenantBilling billing) {
        Subscription subscription = current(billing);
        return subscription != null && !subscription.provider.equals("trial");
    }

    static Subscription start(State state, TenantBilling billing, String planId, String planPriceId, String provider, String status, int months, long days) {
        Subscription subscription = new Subscription();
        subscription.id = state.newId("sub");
        subscription.planId = planId;
        subscription.planPriceId = planPriceId;
        subscription.provider = provider;
        subscription.status = status;
        subscription.months = months;
        subscription.periodStart = state.now();
        subscription.periodEnd = months > 0 ? plusMonths(subscription.periodStart, months) : subscription.periodStart.plus(days, ChronoUnit.DAYS);
        Subscription before = current(billing);
        if (before != null) {
            before.status = "replaced";
        }
        billing.subscriptions.add(subscription);
        billing.version++;
        return subscription;
    }

    private Object trial(Request request) {
        TenantBilling billing = billing(request);
        State state = request.state;
        @SuppressWarnings("unchecked")
        Map<String, Object> trial = (Map<String, Object>) catalogue(state).get("trial");
        String planId = request.text("plan_id");
        if (planId == null) {
            throw ApiError.badRequest("plan_id_required");
        }
        if (trial == null || !planId.equals(trial.get("plan_id")) || plan(state, planId) == null) {
            throw new ApiError(422, "billing.trial_not_available", "trial_not_available");
        }
        if (hasPaidAccess(billing) || current(billing) != null) {
            throw new ApiError(409, "billing.active_subscription_exists", "active_subscription_exists");
        }
        if (billing.trialUsed) {
            throw new ApiError(409, "billing.trial_already_used", "trial_already_used");
        }
        billing.trialUsed = true;
        start(state, billing, planId, null, "trial", "trialing", 0, ((Number) trial.get("days")).longValue());
        return new Router.Reply(201, status(state, billing));
    }

    private static Map<String, Object> knownPromotion(Request request, TenantBilling billing) {
        Map<String, Object> promotion = promotion(request.state, request.text("code"));
        if (promotion == null) {
            throw new ApiError(404, "billing.promotion_not_found", "promotion_not_found");
        }
        String id = (String) promotion.get("promotion_id");
        if (billing.usedPromotions.contains(id)) {
            throw new ApiError(409, "billing.promotion_already_redeemed", "promotion_already_redeemed");
        }
        if (request.state.billing.redemptions.getOrDefault(id, 0) >= ((Number) promotion.get("max_redemptions")).intValue()) {
            throw new ApiError(410, "billing.promotion_exhausted", "promotion_exhausted");
        }
        return promotion;
    }

    private Object previewPromotion(Request request) {
        TenantBilling billing = billing(request);
        Map<String, Object> promotion = knownPromotion(request, billing);
        boolean planBenefit = promotion.get("benefit_type").equals("plan");
        Subscription subscription = current(billing);
        Map<String, Object>[] found = price(request.state, (String) promotion.get("plan_price_id"));
        // A discount is paid at checkout at the reduced price; the other benefits cost nothing.
        if (promotion.get("benefit_type").equals("discount")) {
            billing.discount = promotion;
        }
        long amount = promotion.get("benefit_type").equals("discount")
                ? ((Number) found[1].get("amount_minor")).longValue() * (100 - ((Number) promotion.get("percent_off")).longValue()) / 100 : 0L;
        Map<String, Object> option = Json.obj("plan_id", found[0].get("plan_id"), "public_name", found[0].get("public_name"),
                "plan_price_id", found[1].get("plan_price_id"), "billing_period_months", found[1].get("billing_period_months"),
                "currency", found[1].get("currency"), "amount_minor", amount, "months", promotion.get("months"), "days", promotion.get("days"));
        return Json.obj("promotion_id", promotion.get("promotion_id"), "benefit_type", promotion.get("benefit_type"),
                "replaces_current_subscription", planBenefit && subscription != null,
                "requires_renewal_cancellation", planBenefit && subscription != null && subscription.provider.equals("external") && !subscription.cancelAtPeriodEnd,
                "renewal_managed_by", subscription == null ? null : subscription.provider, "plan_options", List.of(option));
    }

    private Object redeemPromotion(Request request) {
        State state = request.state;
        TenantBilling billing = billing(request);
        Map<String, Object> promotion = knownPromotion(request, billing);
        String id = (String) promotion.get("promotion_id");
        String planPriceId = request.text("plan_price_id");
        if (planPriceId != null && !planPriceId.equals(promotion.get("plan_price_id"))) {
            throw new ApiError(422, "billing.promotion_price_mismatch", "promotion_price_mismatch");
        }
        if (promotion.get("benefit_type").equals("plan")) {
            Subscription subscription = current(billing);
            if (subscription != null && subscription.provider.equals("external") && !Boolean.TRUE.equals(request.body().get("replace_current_subscription"))) {
                throw new ApiError(409, "billing.active_subscription_exists", "active_subscription_exists");
            }
            Subscription started = start(state, billing, (String) promotion.get("plan_id"), (String) promotion.get("plan_price_id"), "promotion", "active",
                    ((Number) promotion.get("months")).intValue(), 0);
            started.promotionId = id;
        } else if (promotion.get("benefit_type").equals("discount")) {
            throw new ApiError(422, "billing.promotion_requires_checkout", "promotion_requires_checkout");
        } else {
            Award award = grant(state, billing, (String) promotion.get("plan_id"), ((Number) promotion.get("days")).longValue(), "gift");
            // The portal tells the account of the added time in its inbox, linking to the award.
            state.settings.addNotice(request.caller().account().id, "Free time added", "+" + award.amount + " days of " + award.planId,
                    state.now().toString()).put("action_url", "https://app.portal.example/billing/access-awards/" + award.id);
        }
        billing.usedPromotions.add(id);
        state.billing.redemptions.merge(id, 1, Integer::sum);
        Map<String, Object> body = status(state, billing);
        body.put("activation_kind", "direct");
        body.put("status", "applied");
        body.put("promotion_id", id);
        return body;
    }

    /** An award of free time, after the access already held. */
    static Award grant(State state, TenantBilling billing, String planId, long days, String category) {
        List<Segment> segments = segments(state, billing);
        Instant from = state.now();
        for (Segment segment : segments) {
            if (segment.endsAt.isAfter(from)) {
                from = segment.endsAt;
            }
        }
        Award award = new Award();
        award.id = state.newId("awd");
        award.action = "grant_time";
        award.category = category;
        award.planId = planId;
        award.amount = days;
        award.unit = "days";
        award.issuedAt = state.now();
        award.accessBefore = from;
        award.startsAt = from;
        award.endsAt = from.plus(days, ChronoUnit.DAYS);
        billing.awards.add(0, award);
        billing.version++;
        return award;
    }

    private Object checkout(Request request) {
        TenantBilling billing = billing(request);
        String planPriceId = request.text("plan_price_id");
        if (planPriceId == null || price(request.state, planPriceId) == null) {
            throw new ApiError(422, "billing.plan_price_not_found", "plan_price_not_found");
        }
        if (hasPaidAccess(billing)) {
            throw new ApiError(409, "billing.active_subscription_exists", "active_subscription_exists");
        }
        String id = request.state.newId("cs");
        Map<String, Object> discount = billing.discount != null && planPriceId.equals(billing.discount.get("plan_price_id")) ? billing.discount : null;
        request.state.billing.checkouts.put(id, new Checkout(id, request.caller().tenant().id(), planPriceId, new String[]{"open"}, discount));
        Map<String, Object> body = status(request.state, billing);
        body.put("checkout_session_id", id);
        body.put("activation_kind", "checkout");
        body.put("status", "open");
        body.put("checkout_url", origin(request) + "/provider/checkout-sessions/" + id);
        return new Router.Reply(201, body);
    }

    static String origin(Request request) {
        return "https://" + request.header("Host");
    }

    /** The payment provider's checkout page (what the browser opens): the session and what it sells. */
    private Object checkoutPage(Request request) {
        Checkout checkout = request.state.billing.checkouts.get(request.param("id"));
        if (checkout == null) {
            throw new ApiError(404, "NOT_FOUND", "checkout_session_not_found");
        }
        return Json.obj("checkout_session_id", checkout.id(), "status", checkout.status()[0], "plan_price_id", checkout.planPriceId(),
                "pay_url", origin(request) + "/provider/checkout-sessions/" + checkout.id() + "/pay");
    }

    /** The payment provider's side: the checkout page is paid with a card, which is kept as default. */
    private Object payCheckout(Request request) {
        State state = request.state;
        Checkout checkout = state.billing.checkouts.get(request.param("id"));
        if (checkout == null || !checkout.status()[0].equals("open")) {
            throw new ApiError(404, "NOT_FOUND", "checkout_session_not_found");
        }
        TenantBilling billing = advance(state, state.billing.tenants.computeIfAbsent(checkout.tenantId(), id -> new TenantBilling()));
        Map<String, Object>[] found = price(state, checkout.planPriceId());
        checkout.status()[0] = "complete";
        addMethod(state, billing, request.text("brand"), request.text("last4"));
        Subscription subscription = start(state, billing, (String) found[0].get("plan_id"), checkout.planPriceId(), "external", "active",
                ((Number) found[1].get("billing_period_months")).intValue(), 0);
        // A discount code previewed before the checkout is paid with it, and counts as redeemed.
        Map<String, Object> discount = checkout.discount();
        invoice(state, billing, subscription, "paid", discount == null ? 0 : ((Number) discount.get("percent_off")).longValue());
        if (discount != null && !billing.usedPromotions.contains((String) discount.get("promotion_id"))) {
            billing.usedPromotions.add((String) discount.get("promotion_id"));
            state.billing.redemptions.merge((String) discount.get("promotion_id"), 1, Integer::sum);
            billing.discount = null;
        }
        return Json.obj("checkout_session_id", checkout.id(), "status", "complete", "subscription", subscriptionJson(subscription));
    }

    /**
     * The provider page of the account's latest open checkout (checkout) or card setup session, as
     * the user opens it on the web to pay; null when it has none.
     */
    public static String openSessionPage(State state, String baseUrl, String email, boolean checkout) {
        String tenantId = tenantOf(state, email);
        String page = null;
        for (Object session : checkout ? state.billing.checkouts.values() : state.billing.setups.values()) {
            String[] fields = session instanceof Checkout c ? new String[]{c.id(), c.tenantId(), c.status()[0]}
                    : new String[]{((Setup) session).id(), ((Setup) session).tenantId(), ((Setup) session).status()[0]};
            if (fields[1].equals(tenantId) && fields[2].equals("open")) {
                page = baseUrl + (checkout ? "/provider/checkout-sessions/" + fields[0] + "/pay" : "/provider/setup-sessions/" + fields[0] + "/complete");
            }
        }
        return page;
    }

    static String tenantOf(State state, String email) {
        for (State.Account account : state.accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email.trim())) {
                return account.tenantId;
            }
        }
        return null;
    }

    /** What the server holds for the account: its current subscription (null: none), as the app is told it. */
    public static Map<String, Object> subscriptionOf(State state, String email) {
        TenantBilling billing = state.billing.tenants.get(tenantOf(state, email));
        return billing == null ? null : subscriptionJson(current(advance(state, billing)));
    }

    /** The account's access awards as GET /v1/billing/access-awards lists them, newest first. */
    public static List<Map<String, Object>> awardsOf(State state, String email) {
        List<Map<String, Object>> items = new ArrayList<>();
        TenantBilling billing = state.billing.tenants.get(tenantOf(state, email));
        for (Award award : billing == null ? List.<Award>of() : billing.awards) {
            items.add(awardJson(state, award));
        }
        return items;
    }

    static PaymentMethod addMethod(State state, TenantBilling billing, String brand, String last4) {
        PaymentMethod method = new PaymentMethod();
        method.id = state.newId("pm");
        method.brand = brand == null ? "visa" : brand;
        method.last4 = last4 == null ? "4242" : last4;
        method.expMonth = 12;
        method.expYear = state.now().atOffset(ZoneOffset.UTC).getYear() + 3;
        method.isDefault = defaultMethod(billing) == null;
        billing.paymentMethods.add(method);
        return method;
    }

    // ----- subscription changes -----

    private Object change(Request request, String action) {
        State state = request.state;
        TenantBilling billing = billing(request);
        Subscription subscription = null;
        for (Subscription each : billing.subscriptions) {
            if (each.id.equals(request.param("id"))) {
                subscription = each;
            }
        }
        if (subscription == null) {
            throw new ApiError(404, "billing.subscription_not_found", "subscription_not_found");
        }
        switch (action) {
            case "cancel" -> {
                if (current(billing) != subscription) {
                    throw new ApiError(409, "billing.subscription_not_active", "subscription_not_active");
                }
                subscription.cancelAtPeriodEnd = true;
            }
            case "resume" -> {
                if (current(billing) != subscription || !subscription.cancelAtPeriodEnd) {
                    throw new ApiError(409, "billing.subscription_not_canceling", "subscription_not_canceling");
                }
                subscription.cancelAtPeriodEnd = false;
            }
            default -> {
                if (!subscription.provider.equals("external") || !(subscription.status.equals("past_due") || subscription.status.equals("canceled") || subscription.status.equals("expired"))) {
                    throw new ApiError(409, "billing.subscription_not_reactivatable", "subscription_not_reactivatable");
                }
                if (defaultMethod(billing) == null) {
                    throw new ApiError(402, "billing.payment_method_required", "payment_method_required");
                }
                Subscription before = current(billing);
                if (before != null && before != subscription) {
                    throw new ApiError(409, "billing.active_subscription_exists", "active_subscription_exists");
                }
                subscription.status = "active";
                subscription.cancelAtPeriodEnd = false;
                subscription.periodStart = state.now();
                subscription.periodEnd = plusMonths(subscription.periodStart, subscription.months);
                invoice(state, billing, subscription, "paid");
            }
        }
        billing.version++;
        return status(state, billing);
    }

    // ----- account, payment methods, invoices -----

    private Object account(Request request) {
        State.Caller caller = request.caller();
        TenantBilling billing = billing(request);
        PaymentMethod method = defaultMethod(billing);
        return Json.obj("billing_account_id", "ba_" + caller.tenant().id(), "tenant_id", caller.tenant().id(), "email", caller.account().email,
                "name", caller.account().name != null ? caller.account().name : caller.account().nickname, "currency", "EUR",
                "default_payment_method_id", method == null ? null : method.id);
    }

    static Map<String, Object> methodJson(PaymentMethod method) {
        return Json.obj("payment_method_id", method.id, "id", method.id, "type", "card", "brand", method.brand, "last4", method.last4,
                "exp_month", method.expMonth, "exp_year", method.expYear, "is_default", method.isDefault, "status", method.status);
    }

    private Object paymentMethods(Request request) {
        List<Object> items = new ArrayList<>();
        for (PaymentMethod method : billing(request).paymentMethods) {
            if (method.status.equals("active")) {
                items.add(methodJson(method));
            }
        }
        return Json.obj("items", items, "payment_methods", items);
    }

    private Object updatePaymentMethod(Request request) {
        TenantBilling billing = billing(request);
        PaymentMethod method = null;
        for (PaymentMethod each : billing.paymentMethods) {
            if (each.id.equals(request.param("id")) && each.status.equals("active")) {
                method = each;
            }
        }
        if (method == null) {
            throw new ApiError(404, "billing.payment_method_not_found", "payment_method_not_found");
        }
        if (Boolean.TRUE.equals(request.body().get("is_default"))) {
            for (PaymentMethod each : billing.paymentMethods) {
                each.isDefault = each == method;
            }
        }
        if ("inactive".equals(request.text("status"))) {
            method.status = "inactive";
            if (method.isDefault) {
                method.isDefault = false;
                for (PaymentMethod each : billing.paymentMethods) {
                    if (each.status.equals("active")) {
                        each.isDefault = true;
                        break;
                    }
                }
            }
        }
        return null;
    }

    private Object setup(Request request) {
        billing(request);
        String id = request.state.newId("seti");
        request.state.billing.setups.put(id, new Setup(id, request.caller().tenant().id(), new String[]{"open"}));
        return new Router.Reply(201, Json.obj("setup_session_id", id, "status", "open", "setup_url", origin(request) + "/provider/setup-sessions/" + id));
    }

    /** The payment provider's card setup page (what the browser opens). */
    private Object setupPage(Request request) {
        Setup setup = request.state.billing.setups.get(request.param("id"));
        if (setup == null) {
            throw new ApiError(404, "NOT_FOUND", "setup_session_not_found");
        }
        return Json.obj("setup_session_id", setup.id(), "status", setup.status()[0],
                "complete_url", origin(request) + "/provider/setup-sessions/" + setup.id() + "/complete");
    }

    /** The payment provider's side: a card entered on the setup page. */
    private Object completeSetup(Request request) {
        State state = request.state;
        Setup setup = state.billing.setups.get(request.param("id"));
        if (setup == null || !setup.status()[0].equals("open")) {
            throw new ApiError(404, "NOT_FOUND", "setup_session_not_found");
        }
        setup.status()[0] = "complete";
        TenantBilling billing = state.billing.tenants.computeIfAbsent(setup.tenantId(), id -> new TenantBilling());
        return methodJson(addMethod(state, billing, request.text("brand"), request.text("last4")));
    }

    static int intQuery(Request request, String name, int fallback) {
        String value = request.query(name);
        try {
            return value == null ? fallback : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(name + "_invalid");
        }
    }

    static Map<String, Object> page(List<?> all, int offset, int limit) {
        List<Object> items = new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit)));
        return Json.obj("items", items, "offset", offset, "limit", limit, "total", all.size(), "has_more", offset + items.size() < all.size());
    }

    private Object invoices(Request request) {
        Map<String, Object> body = page(billing(request).invoices, intQuery(request, "offset", 0), Math.min(100, intQuery(request, "limit", 50)));
        body.put("invoices", body.get("items"));
        return body;
    }

    // ----- access awards -----

    static Map<String, Object> awardJson(State state, Award award) {
        String status = award.canceled ? "canceled" : award.endsAt.isAfter(state.now()) ? award.startsAt.isAfter(state.now()) ? "scheduled" : "active" : "ended";
        return Json.obj("award_id", award.id, "payment_required", false, "action", award.action, "status", status,
                "starts_at", award.startsAt.toString(), "ends_at", award.endsAt.toString(), "award_category", award.category,
                "amount", award.amount, "unit", award.unit, "plan_id", award.planId, "issued_at", award.issuedAt.toString(),
                "continuous_access_before", award.accessBefore.toString(), "continuous_access_after", award.endsAt.toString(),
                "facts_version", 1);
    }

    private Object awards(Request request) {
        List<Object> all = new ArrayList<>();
        for (Award award : billing(request).awards) {
            all.add(awardJson(request.state, award));
        }
        Map<String, Object> body = page(all, intQuery(request, "offset", 0), Math.min(100, intQuery(request, "limit", 25)));
        body.put("tenant_id", request.caller().tenant().id());
        return body;
    }

    private Object award(Request request) {
        TenantBilling billing = billing(request);
        for (Award award : billing.awards) {
            if (award.id.equals(request.param("id"))) {
                return Json.obj("tenant_id", request.caller().tenant().id(), "award", awardJson(request.state, award),
                        "access_timeline", timeline(request.state, billing));
            }
        }
        throw new ApiError(404, "billing.access_award_not_found", "access_award_not_found");
    }

    // ----- Google Play -----

    private Object googlePlayPurchase(Request request) {
        State state = request.state;
        TenantBilling billing = billing(request);
        String token = request.text("purchase_token");
        if (token == null) {
            throw ApiError.badRequest("purchase_token_required");
        }
        String planPriceId = state.billing.playPurchases.get(token);
        Map<String, Object>[] found = planPriceId == null ? null : price(state, planPriceId);
        if (found == null) {
            throw new ApiError(404, "billing.google_play_purchase_not_found", "google_play_purchase_not_found");
        }
        for (TenantBilling other : state.billing.tenants.values()) {
            if (other != billing && other.usedPlayTokens.contains(token)) {
                throw new ApiError(409, "billing.google_play_account_mismatch", "google_play_account_mismatch");
            }
        }
        if (!billing.usedPlayTokens.contains(token)) {
            billing.usedPlayTokens.add(token);
            start(state, billing, (String) found[0].get("plan_id"), planPriceId, "google_play", "active",
                    ((Number) found[1].get("billing_period_months")).intValue(), 0);
        }
        Map<String, Object> body = status(state, billing);
        body.put("status", "verified");
        return body;
    }
}
