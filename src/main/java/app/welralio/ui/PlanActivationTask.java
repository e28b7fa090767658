/*
 * Applies the result of a plan or payment check to the main activity once it runs as a Function0
 * callback. The constructor captures the activity and the result values, and invoke mutates the
 * activity's shared state. A result for an account that is no longer current only clears the fetch
 * flag. An unpaid result only posts a localized note on the plan screen, while a paid result
 * applies the entitlement, clears the checkout fields, sets the subscription notice and saves
 * state. A paid result may then change screen and show a plan dialog before starting a check.
 */
package app.welralio.ui;

import app.access.AccessSegmentSnapshot;
import app.access.SubscriptionLifecycleNotice;
import app.access.SubscriptionNoticeKind;
import app.android.control.EntitlementSnapshot;
import app.welralio.android.WelraLioMainActivity;
import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

public final class PlanActivationTask implements Function0 {
    public final String $accountKey;
    public final WelraLioMainActivity this$0;
    public final boolean $paid;
    public final AccessSegmentSnapshot $pendingPayment;
    public final boolean $openSubscriptionSettings;
    public final boolean $renewal;
    public final EntitlementSnapshot $connectionProfile;
    public final JSONObject $payload;
    public final SubscriptionLifecycleNotice $subscription;
    public final boolean $trialOnly;

    /**
     * The parameter order differs from the field order: activity, accountKey, paid, trialOnly,
     * connectionProfile, payload, subscription, pendingPayment, openSubscriptionSettings, renewal.
     */
    public PlanActivationTask(WelraLioMainActivity welraLioMainActivity, String str, boolean z, boolean z2, EntitlementSnapshot entitlementSnapshot, JSONObject jSONObject, SubscriptionLifecycleNotice subscriptionLifecycleNotice, AccessSegmentSnapshot accessSegmentSnapshot, boolean z3, boolean z4) {
        this.this$0 = welraLioMainActivity;
        this.$accountKey = str;
        this.$paid = z;
        this.$trialOnly = z2;
        this.$connectionProfile = entitlementSnapshot;
        this.$payload = jSONObject;
        this.$subscription = subscriptionLifecycleNotice;
        this.$pendingPayment = accessSegmentSnapshot;
        this.$openSubscriptionSettings = z3;
        this.$renewal = z4;
    }

    @Override
    public final Object invoke() {
        SessionState sessionState;
        // This flag is cleared before the account comparison, so it is reset even when the result
        // is discarded.
        this.this$0.fetchInFlight = false;
        WelraLioMainActivity welraLioMainActivity = this.this$0;
        // Ignore results that belong to an account that is no longer current.
        if (Intrinsics.areEqual(welraLioMainActivity.accountKey, this.$accountKey)) {
            boolean z = false;
            // Unpaid results change nothing unless the plan screen is showing; in that case the
            // localized text is stored in state.networkName and the screen is redrawn.
            if (!this.$paid) {
                if (this.this$0.state.screen == Screen.PLAN) {
                    SessionState sessionState2 = this.this$0.state;
                    VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                    sessionState2.networkName = VpnMessages2.localize("Payment hasn't been confirmed yet. Finish paying in Telegram or on our website, then return to the app.", "Оплата ещё не подтверждена. Завершите её в Telegram или на сайте, затем вернитесь в приложение.");
                    this.this$0.refreshScreen();
                }
            } else {
                this.this$0.storePendingToken(this.$accountKey);
                // This is evaluated before applyEntitlement and the later state writes, so it
                // reflects the screen that was current when the result arrived.
                if (this.$trialOnly && this.this$0.state.screen == Screen.PLAN) {
                    z = true;
                }
                // Only a true result from applyEntitlement lets the payload be applied through
                // applySubscriptionStatus. The checkout fields below are reset in either case.
                boolean zApplyEntitlement = this.this$0.applyEntitlement(this.$connectionProfile);
                this.this$0.state.pendingCheckout = null;
                this.this$0.state.checkoutOpen = false;
                this.this$0.state.isRefreshing = false;
                this.this$0.state.networkName = null;
                if (zApplyEntitlement) {
                    this.this$0.applySubscriptionStatus(this.$payload, false);
                }
                // A null subscription leaves any existing notice in themeConfig in place.
                if (this.$subscription != null) {
                    this.this$0.state.themeConfig = this.$subscription;
                }
                if (this.$pendingPayment != null) {
                    SubscriptionLifecycleNotice subscriptionLifecycleNotice = this.this$0.state.themeConfig;
                    sessionState = this.this$0.state;
                    // When no notice exists the kind is null, which differs from TRIAL_TO_PAID, so
                    // the condition short-circuits before reading fields of the null notice. For
                    // example, a TRIAL_TO_PAID notice with the same segment, start and end is
                    // kept. If only endsAt differs, it is replaced by a PAYMENT_CONFIRMED notice
                    // built from the pending payment, including its plan name.
                    SubscriptionNoticeKind subscriptionNoticeKind = subscriptionLifecycleNotice != null ? subscriptionLifecycleNotice.kind : null;
                    SubscriptionNoticeKind subscriptionNoticeKind2 = SubscriptionNoticeKind.TRIAL_TO_PAID;
                    AccessSegmentSnapshot accessSegmentSnapshot = this.$pendingPayment;
                    // Keep a matching trial-to-paid notice, otherwise replace it with a payment confirmation.
                    if (subscriptionNoticeKind != subscriptionNoticeKind2 || !Intrinsics.areEqual(subscriptionLifecycleNotice.segmentId, accessSegmentSnapshot.segmentId) || !Intrinsics.areEqual(subscriptionLifecycleNotice.startsAt, accessSegmentSnapshot.startsAt) || !Intrinsics.areEqual(subscriptionLifecycleNotice.endsAt, accessSegmentSnapshot.endsAt)) {
                        subscriptionLifecycleNotice = new SubscriptionLifecycleNotice(SubscriptionNoticeKind.PAYMENT_CONFIRMED, accessSegmentSnapshot.segmentId, accessSegmentSnapshot.planName, accessSegmentSnapshot.startsAt, accessSegmentSnapshot.endsAt);
                    }
                    sessionState.themeConfig = subscriptionLifecycleNotice;
                }
                // Saving happens after every state write above, so the saved state includes the
                // new notice and the cleared checkout fields.
                this.this$0.savePendingState();
                this.this$0.hasPaymentPending = false;
                // Only a trial result that arrived on the plan screen empties the server list,
                // clears tunnelMode and navigates to subscription settings or the main screen.
                if (z) {
                    this.this$0.state.servers = EmptyList.INSTANCE;
                    this.this$0.state.tunnelMode = "";
                    this.this$0.state.screen = this.$openSubscriptionSettings ? Screen.SETTINGS_SUBSCRIPTION : Screen.MAIN;
                }
                // Onboarding is completed here only when it is unfinished and state.isAutoUpdate
                // is set, and the two text fields are then reset to empty.
                if (!this.this$0.isOnboardingComplete() && this.this$0.state.isAutoUpdate) {
                    this.this$0.completeOnboarding();
                    this.this$0.state.timezone = "";
                    this.this$0.state.accountEmail = "";
                }
                // The screen is redrawn before any dialog is shown.
                this.this$0.refreshScreen();
                // The dialog appears only for the trial-on-plan-screen case and only when no
                // pending payment was supplied. The renewal flag chooses between the renewed text
                // and the plan-changed text.
                if (z && this.$pendingPayment == null) {
                    if (this.$renewal) {
                        WelraLioMainActivity welraLioMainActivity2 = this.this$0;
                        VpnMessages2 vpnMessages22 = VpnMessages2.instance;
                        String strCurrentPlanName = welraLioMainActivity2.currentPlanName();
                        // Both language variants are built with the current plan name, and
                        // formatMessage receives the Russian parts followed by the English
                        // sentence.
                        welraLioMainActivity2.showMessageDialog(LayoutHelper.formatMessage("Тариф «", strCurrentPlanName, "» продлён. Новый период добавлен к оплаченному.", CommonUtils.concatThree("Your ", strCurrentPlanName, " plan is renewed. The new period has been added to your paid time.")));
                    } else {
                        WelraLioMainActivity welraLioMainActivity3 = this.this$0;
                        VpnMessages2 vpnMessages23 = VpnMessages2.instance;
                        String strCurrentPlanName2 = welraLioMainActivity3.currentPlanName();
                        welraLioMainActivity3.showMessageDialog(LayoutHelper.formatMessage("Тариф изменён на «", strCurrentPlanName2, "».", CommonUtils.concatThree("Your plan is now ", strCurrentPlanName2, ".")));
                    }
                }
                // This runs for every paid result for the current account, whether or not the
                // screen changed.
                WelraLioMainActivity.maybeStartCheck$default(this.this$0, 3);
            }
        }
        return Unit.INSTANCE;
    }
}
