/*
 * Runs one of several deferred callbacks chosen by state, reusing the same generic fields with a
 * different meaning in each branch. State 0 persists resume and recovery data for the VPN service
 * and returns whether both writes succeeded. State 1 finishes handling a download on the main
 * activity. State 2 applies a saved payment handoff and tries to open the payment destination. Any
 * other state advances onboarding through a callback. A throwable from any branch is rethrown
 * unchanged.
 */
package app.billing;

import android.app.NotificationManager;
import android.util.Log;
import android.widget.Toast;

import app.access.BackgroundTask;
import app.android.control.EntitlementSupport;
import app.connection.ActiveConnectionRepository;
import app.connection.ActiveConnectionResumeOwner;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.welralio.scheduling.ActionTask;
import app.welralio.ui.ExternalPaymentHandoffSnapshot;
import app.welralio.ui.FirstLaunchGuideView;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.MainActivityCallback;
import app.welralio.ui.OnboardingStep;
import app.welralio.ui.PlanOption;
import app.welralio.ui.SessionState;
import app.welralio.ui.VpnMessages;
import app.log.MessagingHelpers;
import app.update.ApkUpdater;
import app.update.DownloadStartResult;
import app.update.PushBroadcastMessage;
import util.AndroidUpdateUtils;
import app.vpn.VpnAllowedApplicationPlan;

import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

// Runs one of several callbacks, selected by state.
public final class ResumeContinuation implements Function0 {
    /**
     * Any value other than 0, 1 or 2 falls into the onboarding branch, so the objects a caller
     * passes must match the types that branch casts to.
     */
    public final int state;
    public final Object owner;
    /**
     * Meaning depends on the branch: marks resume as pending and selects a full save in state 0,
     * enables notification cleanup in state 1, tells whether the handoff was saved in state 2, and
     * is negated and passed on for the CONNECT step.
     */
    public final boolean strict;
    public final Object payload;
    public final Object extra;
    public final Object data;

    public ResumeContinuation(boolean strict, WelraLioVpnService welraLioVpnService, JSONObject config, VpnAllowedApplicationPlan vpnAllowedApplicationPlan, ActiveConnectionResumeOwner activeConnectionResumeOwner) {
        state = 0;
        this.strict = strict;
        owner = welraLioVpnService;
        this.payload = config;
        this.extra = vpnAllowedApplicationPlan;
        this.data = activeConnectionResumeOwner;
    }

    /**
     * Used for state 1 and the onboarding branch; wrong argument types only show up as a
     * ClassCastException when invoke runs.
     */
    public ResumeContinuation(Object owner, Object payload, boolean strict, Object extra, Object data, int state) {
        this.state = state;
        this.owner = owner;
        this.payload = payload;
        this.strict = strict;
        this.extra = extra;
        this.data = data;
    }

    /**
     * The saved flag becomes strict, which state 2 uses to choose between the error path and the
     * handoff path.
     */
    public ResumeContinuation(WelraLioMainActivity welraLioMainActivity, boolean saved, ExternalPaymentHandoffSnapshot externalPaymentHandoffSnapshot, PlanOption planOption, String destination) {
        state = 2;
        owner = welraLioMainActivity;
        strict = saved;
        payload = externalPaymentHandoffSnapshot;
        extra = planOption;
        data = destination;
    }

    @Override
    public final Object invoke() {
        try {
            Object resumeFailure;
            boolean resumed = false;
            switch (this.state) {
                case 0: {
                    String sessionId = null;
                    boolean strict = this.strict;
                    WelraLioVpnService welraLioVpnService = (WelraLioVpnService)this.owner;
                    JSONObject config = (JSONObject)this.payload;
                    VpnAllowedApplicationPlan vpnAllowedApplicationPlan = (VpnAllowedApplicationPlan)this.extra;
                    ActiveConnectionResumeOwner activeConnectionResumeOwner = (ActiveConnectionResumeOwner)this.data;
                    // Set before any persistence step, so it stays true even if the later writes
                    // fail.
                    if (strict) {
                        welraLioVpnService.resumePending = true;
                    }
                    // Session id precedence: a plain-text resume_connection_session_id, then the
                    // CollectionsKt.firstOrNull result over sessionIds, then vpn_session_id.
                    String requestedSessionId = config.optString("resume_connection_session_id");
                    // A requested id counts only when isPlainText accepts it. Example: with no
                    // requested id and an empty sessionIds, the id falls back to vpn_session_id,
                    // which optString reads as "" when the key is absent.
                    if (EntitlementSupport.isPlainText(requestedSessionId)) {
                        sessionId = requestedSessionId;
                    }
                    if (sessionId == null) {
                        String sessionId2 = (String)CollectionsKt.firstOrNull(welraLioVpnService.sessionIds);
                        if (sessionId2 == null) {
                            sessionId2 = config.optString("vpn_session_id");
                        }
                        sessionId = sessionId2;
                    }
                    // Written into both the passed config and the service's active config so both
                    // carry the same session id.
                    config.put("resume_connection_session_id", sessionId);
                    if (welraLioVpnService.activeConfig != null) {
                        welraLioVpnService.activeConfig.put("resume_connection_session_id", sessionId);
                    }
                    // Only ever sets strict_mode to true and never clears it.
                    if (welraLioVpnService.recoverySeedStore().requiresStrictMode()) {
                        config.put("strict_mode", true);
                        if (welraLioVpnService.activeConfig != null) {
                            welraLioVpnService.activeConfig.put("strict_mode", true);
                        }
                    }
                    Object setNativeRecordingEnabled;
                    // Catching here turns a persistSeed failure into a value, so the resume save
                    // below still runs.
                    try {
                        setNativeRecordingEnabled = welraLioVpnService.recoverySeedStore().persistSeed(vpnAllowedApplicationPlan, config);
                    } catch (Throwable error) {
                        setNativeRecordingEnabled = MessagingHelpers.toFailure(error);
                    }
                    Throwable resumeFailure2 = t2.f_2.a(setNativeRecordingEnabled);
                    if (resumeFailure2 != null) {
                        Log.w("WelraLioVpnService",
                                "Could not persist the recovery seed: " + resumeFailure2.getClass().getSimpleName());
                    }
                    // A failure result is replaced with false before the cast at the next step; a
                    // normal result must already be a Boolean.
                    boolean persistedSeed = setNativeRecordingEnabled instanceof Result.Failure;
                    Object persistedBoolean = Boolean.valueOf(false);
                    if (persistedSeed) {
                        setNativeRecordingEnabled = persistedBoolean;
                    }
                    boolean persisted = ((Boolean)setNativeRecordingEnabled).booleanValue();
                    // After a successful persist, recovery is published and armed, the retry count
                    // goes back to zero, and queued RECOVERY_TOKEN callbacks are removed from the
                    // handler.
                    if (persisted) {
                        welraLioVpnService.publishRecoveryState(Boolean.TRUE);
                        welraLioVpnService.recoveryArmed = Boolean.TRUE;
                        welraLioVpnService.recoveryRetryCount = 0;
                        welraLioVpnService.handler.removeCallbacksAndMessages(WelraLioVpnService.RECOVERY_TOKEN);
                    }
                    try {
                        // Strict mode saves the full resume state. Otherwise, when strict_mode is
                        // absent (treated as true) or true, a BackgroundTask is run through
                        // ifOwnedBy for this owner.
                        if (strict) {
                            ActiveConnectionRepository activeConnectionRepository = welraLioVpnService.activeConnectionRepository();
                            activeConnectionRepository.saveResumeState(vpnAllowedApplicationPlan, config, sessionId, activeConnectionResumeOwner, welraLioVpnService.sessionIds);
                        } else if (config.optBoolean("strict_mode", true)) {
                            ActiveConnectionRepository activeConnectionRepository = welraLioVpnService.activeConnectionRepository();
                            Boolean clear = (Boolean)activeConnectionRepository.store.ifOwnedBy(activeConnectionResumeOwner, new BackgroundTask(3, activeConnectionRepository, activeConnectionResumeOwner));
                        }
                        resumeFailure = Unit.INSTANCE;
                    } catch (Throwable error) {
                        resumeFailure = MessagingHelpers.toFailure(error);
                    }
                    Throwable resumeFailure3 = t2.f_2.a(resumeFailure);
                    if (resumeFailure3 != null) {
                        Log.w("WelraLioVpnService", "Could not persist active connection resume: " + resumeFailure3.getClass().getSimpleName());
                    }
                    // Both steps must succeed. Example: if the seed persisted but the resume save
                    // threw, the result is false.
                    if (persisted) {
                        if (!((resumeFailure) instanceof Result.Failure)) {
                            resumed = true;
                        }
                    }

                    return resumed;
                }
                case 1: {
                    WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity)this.owner;
                    PushBroadcastMessage pushBroadcastMessage = (PushBroadcastMessage)this.payload;
                    // The download entry is removed whether or not strict is set.
                    welraLioMainActivity.activeDownloads.remove(pushBroadcastMessage.broadcastId);
                    // When strict is off, activeUpdateId is cleared only if it points at this
                    // broadcast.
                    if (!this.strict && Intrinsics.areEqual(welraLioMainActivity.activeUpdateId, pushBroadcastMessage.broadcastId)) {
                        welraLioMainActivity.activeUpdateId = null;
                    }
                    // The extra field carries the toast text, shown with LENGTH_LONG (1).
                    Toast.makeText(welraLioMainActivity, (String)this.extra, 1).show();
                    if (this.strict) {
                        welraLioMainActivity.cancelNotification(pushBroadcastMessage.broadcastId);
                        NotificationManager notificationManager = welraLioMainActivity.getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                            // Cancels a second notification whose id is the broadcastId hash XORed
                            // with 0x6D21.
                            notificationManager.cancel((pushBroadcastMessage.broadcastId.hashCode() ^ 0x6D21));
                        }
                        // Compared by identity. An already-downloaded update is applied right away
                        // only when the activity is awaiting a result for this same broadcast;
                        // otherwise a status notification is shown. Any other result just
                        // refreshes the screen.
                        if (this.data == DownloadStartResult.ALREADY_DOWNLOADED) {
                            if (welraLioMainActivity.awaitingResult && pushBroadcastMessage.broadcastId.equals(welraLioMainActivity.activeUpdateId)) {
                                welraLioMainActivity.activeUpdateId = null;
                                welraLioMainActivity.applyUpdateAction(pushBroadcastMessage);
                            } else {
                                AndroidUpdateUtils.showDownloadResultNotification(welraLioMainActivity, pushBroadcastMessage, ApkUpdater.getDownloadStatus(welraLioMainActivity, pushBroadcastMessage));
                            }
                        } else {
                            welraLioMainActivity.refreshScreen();
                        }
                    }

                    // Runs on every path through this branch.
                    welraLioMainActivity.checkForUpdate();
                    return Unit.INSTANCE;
                }
                case 2: {
                    WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity)this.owner;
                    // Cleared before the saved check, so it becomes false in both outcomes.
                    welraLioMainActivity.state.isSynced = false;
                    if (!this.strict) {
                        welraLioMainActivity.state.networkName = LocalizedStrings.getString("Не удалось сохранить данные об оплате. Попробуйте снова.");
                        welraLioMainActivity.refreshScreen();
                        return Unit.INSTANCE;
                    } else {
                        ExternalPaymentHandoffSnapshot externalPaymentHandoffSnapshot = (ExternalPaymentHandoffSnapshot)this.payload;
                        // Copies the snapshot's handoff id, starting plan data and expected plan
                        // data into the activity before the destination is opened.
                        welraLioMainActivity.accountKey = externalPaymentHandoffSnapshot.handoffId;
                        welraLioMainActivity.deviceId2 = externalPaymentHandoffSnapshot.startingPlanPriceId;
                        welraLioMainActivity.pendingCountry = externalPaymentHandoffSnapshot.startingPlanId;
                        welraLioMainActivity.dnsHost = externalPaymentHandoffSnapshot.startingPeriodEnd;
                        welraLioMainActivity.cachedVersionCode = externalPaymentHandoffSnapshot.startingTimelineVersion;
                        welraLioMainActivity.configUrl = externalPaymentHandoffSnapshot.expectedPlanPriceId;
                        welraLioMainActivity.describeCheckResult = externalPaymentHandoffSnapshot.expectedPlanId;
                        welraLioMainActivity.daysRemaining = externalPaymentHandoffSnapshot.expectedBillingPeriodMonths;
                        welraLioMainActivity.handoffApplied = true;
                        PlanOption option = (PlanOption)this.extra;
                        // Promotion fields change only for promotion options; otherwise the
                        // existing promotion state is left as it is.
                        if (option.isPromotion) {
                            welraLioMainActivity.state.promotionBenefitType = option.promotionBenefitType;
                            welraLioMainActivity.state.promotionOptionId = option.optionId;
                            welraLioMainActivity.state.promotionStartingPlanPriceId = externalPaymentHandoffSnapshot.startingPlanPriceId;
                            welraLioMainActivity.state.promotionStartingPeriodEnd = externalPaymentHandoffSnapshot.startingPeriodEnd;
                            welraLioMainActivity.state.promotionStartingTimelineVersion = externalPaymentHandoffSnapshot.startingTimelineVersion;
                        }
                        boolean opened = welraLioMainActivity.openDestination((String)this.data);
                        SessionState sessionState = welraLioMainActivity.state;
                        if (opened) {
                            sessionState.networkName = VpnMessages.localize("Finish paying, then return to the app. We'll refresh your subscription.", "Завершите оплату и вернитесь в приложение. Мы обновим подписку.");
                        } else {
                            // When the destination cannot be opened, the handoff is recorded under
                            // the accountKey set above, and ActionTask(12) runs on the background
                            // executor before the unavailable message is set.
                            welraLioMainActivity.recordPaymentHandoff(welraLioMainActivity.accountKey);
                            welraLioMainActivity.backgroundExecutor.execute(new ActionTask(12, welraLioMainActivity, externalPaymentHandoffSnapshot));
                            sessionState.networkName = VpnMessages.externalPaymentUnavailable();
                        }

                        // Both outcomes end with a screen refresh so the new networkName text
                        // appears.
                        welraLioMainActivity.refreshScreen();
                        return Unit.INSTANCE;
                    }
                }
                default: {
                    OnboardingStep onboarding = (OnboardingStep)this.owner;
                    OnboardingStep onboardingStep = OnboardingStep.CONNECT;
                    // Only one side of the conditional is evaluated, so data is cast to
                    // FirstLaunchGuideView only for steps other than CONNECT. CONNECT passes
                    // !strict, and any other step passes the next page number, e.g. page 2 gives
                    // 3.
                    Object n = onboarding == onboardingStep ? (Object) !this.strict : (Object) (((FirstLaunchGuideView)this.data).page + 1);
                    Object callback = this.payload;
                    if (onboarding != onboardingStep) {
                        callback = this.extra;
                    }
                    ((kotlin.jvm.functions.Function1)callback).invoke(n);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so nothing is ever returned here, and checked exceptions
            // such as JSONException from put reach the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is.
        throw (T) thrown;
    }
}
