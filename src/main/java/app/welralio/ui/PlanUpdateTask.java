/*
 * Deferred UI task, run as a Kotlin Function0, that finishes one of two flows on the activity; the
 * constructor used fixes kind. Kind 1 applies a confirmed promo-code plan: it applies entitlement
 * and subscription, clears the promo fields on the shared SessionState, moves to MAIN and shows a
 * confirmation. Kind 0 continues a Telegram authorization start: it stores a pending bootstrap and
 * asks for VPN permission, undoing everything if any step throws. Both kinds drop stale results by
 * comparing requestId with an activity counter.
 */
package app.welralio.ui;

import app.access.AccessSegmentSnapshot;
import app.access.AccessTimelineSnapshot;
import app.access.SubscriptionLifecycleNotice;
import app.access.SubscriptionNoticeKind;
import app.android.control.EntitlementSnapshot;
import kotlin.collections.EmptyList;
import lang.Result;
import kotlin.Unit;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.log.MessagingHelpers;
import app.util.CommonUtils;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class PlanUpdateTask implements Function0 {
    // 0: Telegram bootstrap start, 1: promo plan confirmation
    public final int kind;
    /**
     * The counter value captured when the work began. invoke ignores the result if the counter has
     * since moved: kind 1 checks eventCounter and kind 0 checks attemptCounter.
     */
    public final long requestId;
    public final WelraLioMainActivity activity;
    /**
     * target, extra and option are typed Object and cast in invoke according to kind. For kind 0
     * they hold the launch, the poller and the option text; for kind 1 they hold the entitlement,
     * the access segment and the plan.
     */
    public final Object target;
    public final JSONObject response;
    public final String code;
    public final Object extra;
    public final Object option;

    /**
     * Telegram start. The response must carry an ISO-8601 expires_at instant, because invoke
     * parses it inside the guarded block.
     */
    public PlanUpdateTask(long requestId, WelraLioMainActivity activity, TelegramAuthorizationLaunch launch, JSONObject response, String code, BootstrapPoller poller, String option) {
        this.kind = 0;
        this.requestId = requestId;
        this.activity = activity;
        this.target = launch;
        this.response = response;
        this.code = code;
        this.extra = poller;
        this.option = option;
    }

    /**
     * Promo confirmation. segment may be null, meaning no scheduled segment. plan must be
     * non-null, because the accepted path reads its title.
     */
    public PlanUpdateTask(WelraLioMainActivity activity, String code, long requestId, EntitlementSnapshot entitlement, JSONObject response, PlanOption plan, AccessSegmentSnapshot segment) {
        this.kind = 1;
        this.activity = activity;
        this.code = code;
        this.requestId = requestId;
        this.target = entitlement;
        this.response = response;
        this.option = plan;
        this.extra = segment;
    }

    @Override // Function0
    public final Object invoke() {
        Unit obj = Unit.INSTANCE;
        AccessSegmentSnapshot newSegment = null;
        if (this.kind != 0) {
            SessionState sessionState = this.activity.state;
            // isSynced is cleared for every kind 1 result, whether it is accepted or stale.
            sessionState.isSynced = false;
            // The result is accepted only if the session still holds the promo code this request
            // was for and eventCounter has not moved. PromoClickHandler increments that counter on
            // each new code. A stale result only triggers an access refresh.
            if (Intrinsics.areEqual(sessionState.offerCode, this.code) && this.requestId == this.activity.eventCounter.get()) {
                boolean applied = this.activity.applyEntitlement((EntitlementSnapshot) this.target);
                // Subscription status is applied only if the entitlement was accepted. Its outcome
                // then decides whether subscription info is updated below.
                if (applied) {
                    applied = this.activity.applySubscriptionStatus(this.response, false);
                }
                // Resets the refresh flags and the same promo-related fields that
                // PromoClickHandler sets when a code is entered, including offerCode itself.
                SessionState updated = this.activity.state;
                updated.isRefreshing = false;
                updated.ipv6Mode = null;
                updated.isAutoConnect = false;
                updated.offerCode = null;
                updated.isTrial = false;
                updated.ipAddress = null;
                updated.serverHost = null;
                updated.authToken = null;
                updated.dnsServer = null;
                updated.logFileName = null;
                updated.versionCode = null;
                updated.isConnected = false;
                updated.isVerified = false;
                PlanOption planOption = (PlanOption) this.option;
                if (applied) {
                    JSONObject subscription = this.response.optJSONObject("subscription");
                    this.activity.applySubscriptionInfo(planOption.title, subscription);
                }
                this.activity.hasPaymentPending = false;
                updated.servers = EmptyList.INSTANCE;
                updated.tunnelMode = "";
                updated.networkName = null;
                // A non-null segment is recorded as a PROMOTION_CONFIRMED lifecycle notice
                // carrying its id, plan name, and start and end instants.
                AccessSegmentSnapshot accessSegmentSnapshot = (AccessSegmentSnapshot) this.extra;
                if (accessSegmentSnapshot != null) {
                    updated.themeConfig = new SubscriptionLifecycleNotice(SubscriptionNoticeKind.PROMOTION_CONFIRMED, accessSegmentSnapshot.segmentId, accessSegmentSnapshot.planName, accessSegmentSnapshot.startsAt, accessSegmentSnapshot.endsAt);
                }
                // Onboarding is completed here only if it is not already complete and the
                // session's isAutoUpdate flag is set.
                if (!this.activity.isOnboardingComplete() && updated.isAutoUpdate) {
                    this.activity.completeOnboarding();
                }
                // MAIN is set before the reschedule, save and redraw, so the saved and drawn state
                // both include it.
                updated.screen = Screen.MAIN;
                this.activity.rescheduleExpiryCheck();
                this.activity.savePendingState();
                this.activity.refreshScreen();
                String message;
                // The dated message is used only when a segment exists and its id differs from the
                // session cache's current segment. For example, if both ids are equal, newSegment
                // stays null and the generic promoPlanMessage(title) is shown instead.
                if (accessSegmentSnapshot != null) {
                    AccessTimelineSnapshot accessTimelineSnapshot = updated.sessionCache;
                    AccessSegmentSnapshot currentSegment;
                    String currentSegmentId;
                    if (accessTimelineSnapshot != null && (currentSegment = accessTimelineSnapshot.current) != null) {
                        currentSegmentId = currentSegment.segmentId;
                    } else {
                        currentSegmentId = null;
                    }
                    // The detailed message is shown only for a segment that is not the current one
                    if (!Intrinsics.areEqual(currentSegmentId, accessSegmentSnapshot.segmentId)) {
                        newSegment = accessSegmentSnapshot;
                    }
                    if (newSegment != null) {
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        String plan = planOption.title;
                        String startsAtRaw = newSegment.startsAt.toString();
                        Intrinsics.checkNotNullExpressionValue(startsAtRaw, "toString(...)");
                        // Each instant is converted to text with Instant.toString, which gives
                        // ISO-8601 form, before resolveStatusText turns it into display text.
                        String statusText = WelraLioMainActivity.resolveStatusText(startsAtRaw);
                        String endsAtRaw = newSegment.endsAt.toString();
                        Intrinsics.checkNotNullExpressionValue(endsAtRaw, "toString(...)");
                        String statusText2 = WelraLioMainActivity.resolveStatusText(endsAtRaw);
                        Intrinsics.checkNotNullParameter(plan, "plan");
                        Intrinsics.checkNotNullParameter(statusText, "startsAt");
                        Intrinsics.checkNotNullParameter(statusText2, "endsAt");
                        StringBuilder builder = new StringBuilder("Your promo plan, ");
                        LayoutHelper.appendAll(builder, plan, ", is confirmed. It starts ", statusText, ", after your current access ends, and runs through ");
                        // localize receives English and Russian variants. If it returns null, the
                        // generic promo plan message is used instead.
                        message = VpnMessages2.localize(CommonUtils.appendTwo(builder, statusText2, "."), "Тариф по промокоду «" + plan + "» подтверждён. Он начнётся " + statusText + ", после текущего периода, и будет действовать до " + statusText2 + ".");
                        if (message == null) {
                            VpnMessages2 fallbackMessages = VpnMessages2.instance;
                            message = VpnMessages2.promoPlanMessage(planOption.title);
                        }
                    } else {
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        message = VpnMessages2.promoPlanMessage(planOption.title);
                    }
                } else {
                    VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                    message = VpnMessages2.promoPlanMessage(planOption.title);
                }
                this.activity.showMessageDialog(message);
                WelraLioMainActivity.maybeStartCheck(this.activity, 3);
            } else {
                this.activity.requestAccessRefresh();
            }
        } else {
            TelegramAuthorizationLaunch launchFrom = (TelegramAuthorizationLaunch) this.target;
            String startCode = this.code;
            BootstrapPoller bootstrapPoller = (BootstrapPoller) this.extra;
            String optionText = (String) this.option;
            AtomicLong atomicLong = this.activity.attemptCounter;
            SessionState activeSession = this.activity.state;
            // Kind 0 continues only while attemptCounter still equals the captured id. Otherwise
            // the result is dropped with no state change.
            if (this.requestId == atomicLong.get()) {
                Object outcome;
                try {
                    this.activity.saveLaunch(launchFrom);
                    // The stored launch expires at the earlier of its own expiry and the server's
                    // expires_at; for example, 5000 and 3000 give 3000. A missing or unparsable
                    // expires_at throws and takes the failure path below.
                    TelegramAuthorizationLaunch expiringLaunch = TelegramAuthorizationLaunch.withExpiresAtEpochMs(launchFrom, Math.min(launchFrom.expiresAtEpochMs, Instant.parse(this.response.getString("expires_at")).toEpochMilli()));
                    // Copies the response by reparsing its text, so the pending record holds its
                    // own JSONObject.
                    JSONObject startResult = new JSONObject(this.response.toString());
                    this.activity.pendingStartResult = new PendingTelegramBootstrap(expiringLaunch, startCode, startResult, bootstrapPoller, optionText);
                    activeSession.proxySettings = ConnectStage.WAITING_TELEGRAM_VPN_PERMISSION;
                    this.activity.refreshScreen();
                    this.activity.requestVpnPermission(4407);
                    outcome = obj;
                } catch (Throwable throwable) {
                    outcome = MessagingHelpers.toFailure(throwable);
                }
                // On failure, the stored bootstrap, the first-launch and device-link flags and the
                // pending authorization are cleared. The Telegram-unavailable text is then placed
                // in subscriptionPlanName and the screen is redrawn.
                if (Result.exceptionOrNull(outcome) != null) {
                    this.activity.pendingStartResult = null;
                    activeSession.isFirstLaunch = false;
                    this.activity.deviceLinked = false;
                    this.activity.clearPendingAuthorization(true);
                    VpnMessages2 vpnMessages25 = VpnMessages2.instance;
                    activeSession.subscriptionPlanName = VpnMessages2.telegramUnavailable();
                    this.activity.refreshScreen();
                }
            }
        }
        return obj;
    }
}
