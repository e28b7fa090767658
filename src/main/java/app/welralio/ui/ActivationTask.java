/*
 * Work posted by the main activity as a no-argument function. It has two modes, chosen by which
 * constructor built it. Kind 0 only delegates to loadActivation. Kind 1 loads the user's
 * subscription and, if there is a promotion code, previews it, then passes one of three result
 * objects to deliverResult with the same userId and tag. An AccountTask is sent for a plain active
 * plan, a SubscriptionRefresher carries the preview details and plan options, and an
 * AccountCheckTask is sent when anything fails.
 */
package app.welralio.ui;

import app.android.control.EntitlementSnapshot;
import app.android.control.EntitlementSupport;
import app.api.ApiException;
import app.api.BillingApi;
import kotlin.collections.SetsKt;
import kotlin.Result.Failure;
import kotlin.Unit;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public final class ActivationTask implements Function0 {
    /**
     * The mode is 0 from the BooleanRef constructor and 1 from the String-tag constructor; the
     * default branch of invoke handles kind 1.
     */
    public final int kind;
    /**
     * This holds the activation flag for kind 0 and the String tag for kind 1, and invoke casts it
     * by kind.
     */
    public final Serializable payload;
    public final WelraLioMainActivity activity;
    public final String code;
    public final long userId;
    public final long deadline;

    /**
     * Builds kind 0; the values are passed unchanged to loadActivation.
     */
    public ActivationTask(BooleanRef activationState, WelraLioMainActivity welraLioMainActivity, String str, long j, long j2) {
        this.kind = 0;
        this.payload = activationState;
        this.activity = welraLioMainActivity;
        this.code = str;
        this.userId = j;
        this.deadline = j2;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                WelraLioMainActivity.loadActivation((BooleanRef) payload, activity, code, userId, deadline);
                return unit;
            default: {
                String tag = (String) payload;
                try {
                    BooleanRef entitlementsLoaded = new BooleanRef();
                    // Local copy of the flag. Setting it below marks the refetch done for this run
                    // and is handed to SubscriptionRefresher.
                    entitlementsLoaded.element = activity.hasPaymentPending;
                    ObjectRef entitlements = new ObjectRef();
                    boolean signedIn = activity.isSignedIn();
                    SessionState state = activity.appState;
                    // The subscription is fetched only when the user is signed in and billing is
                    // enabled; otherwise it stays null, which rules out the direct path below.
                    entitlements.element = signedIn && state.billingEnabled
                            ? BillingApi.getSubscription(activity.session().token) : null;
                    // An active grace period removes the need to choose a plan, and it also counts
                    // as having a plan on the next line.
                    boolean requiresChoice = activity.needsPlanChoice() && !state.graceActive;
                    boolean hasPlan = state.planActive || state.graceActive;
                    JSONObject current = (JSONObject) entitlements.element;
                    JSONObject subscription = current != null ? current.optJSONObject("subscription") : null;
                    boolean purchaseInProgress = activity.purchaseInProgress;
                    boolean checkoutOpen = state.checkoutOpen;
                    boolean alreadyLoaded = entitlementsLoaded.element;
                    // A plain active subscription with no promotion code is shown directly.
                    if (!requiresChoice && hasPlan && subscription != null && code == null
                            && !purchaseInProgress && !checkoutOpen && !alreadyLoaded) {
                        JSONObject snapshotJson = (JSONObject) entitlements.element;
                        if (snapshotJson == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        Object parsed;
                        try {
                            parsed = activity.parseEntitlements(snapshotJson);
                        } catch (Throwable e) {
                            // A parse failure gives a null snapshot rather than an error, and
                            // AccountTask still receives the raw JSON.
                            parsed = MessagingHelpers.createFailure(e);
                        }
                        // A Failure result becomes a null snapshot, and any other value is cast to
                        // EntitlementSnapshot.
                        EntitlementSnapshot snapshot = (EntitlementSnapshot) (parsed instanceof Failure ? null : parsed);
                        activity.deliverResult(userId, tag, new AccountTask(activity, code, deadline, snapshot, snapshotJson, 0));
                        return unit;
                    }
                    ObjectRef subscriptionRef = new ObjectRef();
                    JSONObject loaded;
                    // The subscription object is reused here only when the pending flag marked the
                    // entitlements as already loaded; otherwise it stays null unless the
                    // replacing-promotion refetch below fills it.
                    subscriptionRef.element = alreadyLoaded && (loaded = (JSONObject) entitlements.element) != null
                            ? loaded.optJSONObject("subscription") : null;
                    BooleanRef promotionRejected = new BooleanRef();
                    ObjectRef promotionId = new ObjectRef();
                    ObjectRef benefitType = new ObjectRef();
                    BooleanRef replacesCurrent = new BooleanRef();
                    BooleanRef requiresCancellation = new BooleanRef();
                    BooleanRef planOnly = new BooleanRef();
                    List list;
                    // A promotion is previewed only when a code exists and the same sign-in and
                    // billing conditions hold; otherwise the default plan options are used and the
                    // promotion fields stay null or false.
                    if (code != null && activity.isSignedIn() && state.billingEnabled) {
                        try {
                            JSONObject preview = BillingApi.previewPromotion(activity.session().token, code);
                            Object benefit = preview.opt("benefit_type");
                            Object replaces = preview.opt("replaces_current_subscription");
                            Object requires = preview.opt("requires_renewal_cancellation");
                            // This is true only when benefit_type is exactly "plan" and both flags
                            // are explicitly Boolean false. For example, a preview that lacks
                            // replaces_current_subscription gives null from opt, and so gives
                            // false here.
                            planOnly.element = Intrinsics.areEqual(benefit, "plan")
                                    && Intrinsics.areEqual(replaces, Boolean.FALSE)
                                    && Intrinsics.areEqual(requires, Boolean.FALSE);
                            String promotion = preview.optString("promotion_id");
                            // A promotion_id that fails isValidId is stored as null.
                            promotionId.element = !EntitlementSupport.isValidId(promotion) ? null : promotion;
                            String benefitName = preview.optString("benefit_type", "plan");
                            // A missing benefit_type counts as "plan", and any value other than
                            // "plan" or "discount" is stored as null.
                            benefitType.element = !SetsKt.setOf(new String[]{"plan", "discount"}).contains(benefitName) ? null : benefitName;
                            boolean cancellationNeeded = false;
                            replacesCurrent.element = preview.optBoolean("replaces_current_subscription", false);
                            if (preview.optBoolean("requires_renewal_cancellation", false)) {
                                preview.optString("renewal_managed_by");
                                cancellationNeeded = true;
                            }
                            requiresCancellation.element = cancellationNeeded;
                            // A replacing promotion needs fresh entitlements, fetched at most once.
                            if (replacesCurrent.element && !entitlementsLoaded.element) {
                                entitlementsLoaded.element = true;
                                JSONObject refreshed = BillingApi.getSubscription(activity.session().token);
                                entitlements.element = refreshed;
                                subscriptionRef.element = refreshed.optJSONObject("subscription");
                            }
                            list = activity.planOptionsFrom(preview);
                        } catch (ApiException e) {
                            // Statuses 400, 404, 409, 410 and 422 count as a rejected code, so the
                            // user gets the default options with promotionRejected set. Any other
                            // status is rethrown and reaches the outer handler.
                            if (!SetsKt.setOf(new Integer[]{400, 404, 409, 410, 422}).contains(e.statusCode)) {
                                throw e;
                            }
                            promotionRejected.element = true;
                            list = activity.defaultPlanOptions();
                        }
                    } else {
                        list = activity.defaultPlanOptions();
                    }
                    // All the Ref holders are passed as they are, so SubscriptionRefresher sees
                    // the values set above, including a refetched subscription.
                    activity.deliverResult(userId, tag,
                            new SubscriptionRefresher(activity, code, deadline, entitlementsLoaded, entitlements, promotionRejected,
                                    promotionId, benefitType, replacesCurrent, requiresCancellation, list, planOnly, subscriptionRef));
                    return unit;
                } catch (Exception e) {
                    // Any failure falls through to the error result below.
                }
                // This is reached only from the catch block; both successful paths return before
                // it.
                activity.deliverResult(userId, tag, new AccountCheckTask(activity, code, deadline, 0));
                return unit;
            }
        }
    }

    /**
     * Builds kind 1, where str2 becomes the tag used in every deliverResult call.
     */
    public ActivationTask(WelraLioMainActivity welraLioMainActivity, String str, long j, String str2, long j2) {
        this.kind = 1;
        this.activity = welraLioMainActivity;
        this.code = str;
        this.userId = j;
        this.payload = str2;
        this.deadline = j2;
    }
}
