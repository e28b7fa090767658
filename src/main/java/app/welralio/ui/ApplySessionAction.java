/*
 * Finishes a session attempt as a no-argument Kotlin callback on a WelraLioMainActivity, working
 * only from the values captured at construction. It always clears the activity's connecting flag.
 * Only when success is set does it apply the entitlement and config, wipe the per-session fields
 * of the shared SessionState and record a subscription notice for any purchase. It then picks the
 * landing screen and runs the activity's follow-up calls in a fixed order. Every path returns
 * Unit.INSTANCE, since Function0 must produce a value.
 */
package app.welralio.ui;

import app.access.AccessSegmentSnapshot;
import app.access.SubscriptionLifecycleNotice;
import app.access.SubscriptionNoticeKind;
import app.android.control.EntitlementSnapshot;
import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ApplySessionAction implements Function0 {
    public final WelraLioMainActivity activity;
    public final boolean success;
    public final EntitlementSnapshot result;
    public final JSONObject config;
    public final String sessionId;
    public final JSONObject payload;
    public final AccessSegmentSnapshot purchase;
    public final boolean fromSettings;
    public final boolean isPayment;

    public ApplySessionAction(WelraLioMainActivity activity, boolean success, EntitlementSnapshot result, JSONObject config, String sessionId, JSONObject payload, AccessSegmentSnapshot purchase, boolean fromSettings, boolean isPayment) {
        this.activity = activity;
        this.success = success;
        this.result = result;
        this.config = config;
        this.sessionId = sessionId;
        this.payload = payload;
        this.purchase = purchase;
        this.fromSettings = fromSettings;
        this.isPayment = isPayment;
    }

    @Override // Function0
    public final Object invoke() {
        boolean payment = this.isPayment;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        // Cleared before the success test, so a failed attempt also leaves the activity out of the
        // connecting state.
        welraLioMainActivity.isConnecting = false;
        if (this.success) {
            boolean entitlementApplied = false;
            // Short-circuit: applySubscriptionStatus runs only if applyEntitlement returned true,
            // and entitlementApplied is true only when both calls return true; config goes in with
            // false as the second argument.
            if (welraLioMainActivity.applyEntitlement(this.result) && welraLioMainActivity.applySubscriptionStatus(this.config, false)) {
                entitlementApplied = true;
            }
            // The field wipe and resetSession run whether or not the entitlement was applied, and
            // they run before any subscription info is written.
            SessionState sessionState = welraLioMainActivity.state;
            sessionState.offerCode = null;
            sessionState.isTrial = false;
            sessionState.ipAddress = null;
            sessionState.promotionBenefitType = null;
            sessionState.authToken = null;
            sessionState.dnsServer = null;
            sessionState.logFileName = null;
            sessionState.versionCode = null;
            sessionState.isConnected = false;
            sessionState.isVerified = false;
            sessionState.ipv6Mode = null;
            sessionState.isAutoConnect = false;
            sessionState.isRefreshing = false;
            welraLioMainActivity.resetSession(this.sessionId);
            // Applied after the wipe and resetSession, so those steps run first; it reads
            // result.planName together with the raw payload.
            if (entitlementApplied) {
                welraLioMainActivity.applySubscriptionInfo(this.result.planName, this.payload);
            }
            // With no purchase snapshot, the notice stored in themeConfig is left as it is.
            if (this.purchase != null) {
                SubscriptionNoticeKind subscriptionNoticeKind = null;
                // Payment path: an existing TRIAL_TO_PAID notice for the same segmentId, startsAt
                // and endsAt is kept. Anything else, such as no notice, another kind or any
                // differing field, is replaced by PAYMENT_CONFIRMED built from the purchase.
                if (payment) {
                    SessionState noticeState = welraLioMainActivity.state;
                    SubscriptionLifecycleNotice notice = noticeState.themeConfig;
                    if (notice != null) {
                        subscriptionNoticeKind = notice.kind;
                    }
                    // When notice is null the kind stays null, so the first test is already true
                    // and the field comparisons that would dereference notice are skipped.
                    if (subscriptionNoticeKind != SubscriptionNoticeKind.TRIAL_TO_PAID || !Intrinsics.areEqual(notice.segmentId, this.purchase.segmentId) || !Intrinsics.areEqual(notice.startsAt, this.purchase.startsAt) || !Intrinsics.areEqual(notice.endsAt, this.purchase.endsAt)) {
                        noticeState.themeConfig = new SubscriptionLifecycleNotice(SubscriptionNoticeKind.PAYMENT_CONFIRMED, this.purchase.segmentId, this.purchase.planName, this.purchase.startsAt, this.purchase.endsAt);
                    }
                } else {
                    // Mirrors the payment path: a matching TRIAL_TO_PROMOTION notice is kept, and
                    // otherwise a PROMOTION_CONFIRMED notice is written.
                    SessionState noticeState = welraLioMainActivity.state;
                    SubscriptionLifecycleNotice notice = noticeState.themeConfig;
                    if (notice != null) {
                        subscriptionNoticeKind = notice.kind;
                    }
                    if (subscriptionNoticeKind != SubscriptionNoticeKind.TRIAL_TO_PROMOTION || !Intrinsics.areEqual(notice.segmentId, this.purchase.segmentId) || !Intrinsics.areEqual(notice.startsAt, this.purchase.startsAt) || !Intrinsics.areEqual(notice.endsAt, this.purchase.endsAt)) {
                        noticeState.themeConfig = new SubscriptionLifecycleNotice(SubscriptionNoticeKind.PROMOTION_CONFIRMED, this.purchase.segmentId, this.purchase.planName, this.purchase.startsAt, this.purchase.endsAt);
                    }
                }
            }
            // completeOnboarding runs only when onboarding is not yet complete and the state's
            // isAutoUpdate flag is set.
            if (!welraLioMainActivity.isOnboardingComplete() && welraLioMainActivity.state.isAutoUpdate) {
                welraLioMainActivity.completeOnboarding();
            }
            welraLioMainActivity.state.networkName = null;
            welraLioMainActivity.hasPaymentPending = false;
            // fromSettings picks the landing screen: SETTINGS_SUBSCRIPTION when true, MAIN
            // otherwise.
            welraLioMainActivity.state.screen = this.fromSettings ? Screen.SETTINGS_SUBSCRIPTION : Screen.MAIN;
            // The expiry check is rescheduled and the pending state saved only after every state
            // write above, and refreshScreen comes after that, so the redraw sees the final
            // values.
            welraLioMainActivity.rescheduleExpiryCheck();
            welraLioMainActivity.savePendingState();
            welraLioMainActivity.refreshScreen();
            if (this.fromSettings) {
                // Shown only for the settings flow, after the refresh, with a message built from
                // currentPlanName().
                welraLioMainActivity.showMessageDialog(VpnMessages2.promoPlanMessage(welraLioMainActivity.currentPlanName()));
            }
            // Last step of the success path, called with the activity and the value 3.
            WelraLioMainActivity.maybeStartCheck(welraLioMainActivity, 3);
        }
        return Unit.INSTANCE;
    }
}
