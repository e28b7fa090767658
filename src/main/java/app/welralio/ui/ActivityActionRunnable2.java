/*
 * Runs one deferred step on WelraLioMainActivity, chosen by an integer kind, so a single Runnable
 * class can be posted for many different actions. Kinds 0 to 28 each have a branch, and any other
 * value takes the default. Many kinds just forward to one activity method. Others first check
 * visibility, focus, the current screen or connection flags, and do nothing when a check fails.
 * Several kinds reset a field on the activity before acting. Kind 7 posts kind 9 after 900 ms and
 * sets contentSnapshot, which kind 9 clears, so the two work as a pair.
 */
package app.welralio.ui;

import app.billing.VpnIntents;
import app.devicelink.ActionTask2;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.log.MessagingHelpers;
import app.update.UpdateChecker;
import kotlin.Result.Failure;
import lang.Result;
import kotlin.Unit;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class ActivityActionRunnable2 implements Runnable {
    /**
     * Selects the branch in run; values 0 through 28 have their own branch and every other value
     * takes the default.
     */
    public final int kind;
    /**
     * The activity that every branch reads or changes; kind 7 builds its kind 9 follow-up with
     * this same activity.
     */
    public final WelraLioMainActivity activity;

    public ActivityActionRunnable2(WelraLioMainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                WelraLioMainActivity activity = this.activity;
                activity.vpnConfig = null;
                // vpnConfig is cleared first, so the milestone is reported with vpnConfig already
                // null.
                activity.onStartupMilestone(RuntimeStatusEvent.RUNTIME_STATUS_RESOLVED);
                return;
            }
            case 1: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                activity.loadAccountStatus();
                return;
            }
            case 2: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                activity.startLogin(false);
                return;
            }
            case 3: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong3 = WelraLioMainActivity.nextRequestId;
                activity.getClass();
                return;
            }
            case 4: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                // Auto-connect needs all of these: the main screen, no busy or stopping state,
                // connect not already allowed, a signed-in user with VPN permission and active
                // access, reconnectAfterLogin set, and no running tunnel or connect attempt. If
                // any check fails, nothing changes.
                if (activity.isOnScreen(Screen.MAIN)) {
                    if (!activity.state.isBusy && !activity.state.isConnectAllowed && !activity.state.isStopping && activity.isSignedIn() && activity.hasVpnPermission() && activity.state.reconnectAfterLogin && activity.getAccessState().isActive() && !activity.isTunnelRunning() && !activity.isConnectInProgress()) {
                        // With useForegroundStart off, the service start is skipped and connect is
                        // called directly.
                        if (activity.useForegroundStart) {
                            Object result;
                            try {
                                VpnIntents companion = WelraLioVpnService.Companion;
                                // Any Throwable from building or starting the intent becomes a
                                // Failure instead of escaping run.
                                activity.startForegroundService(VpnIntents.startIntent(activity, "foreground_start"));
                                result = Unit.INSTANCE;
                            } catch (Throwable e) {
                                result = MessagingHelpers.toFailure(e);
                            }
                            // connects directly only when the foreground start failed
                            if (!(result instanceof Failure)) {
                                return;
                            }
                        }
                        activity.connect();
                    }
                }
                return;
            }
            case 5: {
                WelraLioMainActivity activity = this.activity;
                activity.eventLog = null;
                activity.expirePromotion();
                return;
            }
            case 6: {
                WelraLioMainActivity activity = this.activity;
                // The request is made only while the activity isn't finishing, the permission is
                // missing, and the "notification_permission_requested" flag in the
                // "welralio_android" preferences is false; this branch reads the flag but never
                // writes it.
                if (!activity.finishing && !activity.isFinishing() && !activity.hasNotificationPermission() && !activity.getSharedPreferences("welralio_android", 0).getBoolean("notification_permission_requested", false)) {
                    activity.requestPermission(4403);
                }
                return;
            }
            case 7: {
                WelraLioMainActivity activity = this.activity;
                // Acts only while the activity is visible, resumed, focused, not finishing and past
                // startup.
                if (activity.activityVisible && !activity.startupPending && activity.resumed && !activity.finishing && activity.hasWindowFocus()) {
                    // A held billing token sends the flow to handlePermissionPrompt and skips the
                    // first-launch checks below.
                    if (activity.billingTokenHolder.token != null) {
                        activity.handlePermissionPrompt();
                        return;
                    }
                    DevicePermissionSnapshot buildPermissionState = activity.buildPermissionState();
                    // Setting autoConnectEnabled lets this path run only once per first launch; if
                    // the core permissions are missing, VPN access is requested and nothing else
                    // happens on this run.
                    boolean shouldPrompt = activity.firstLaunch && !activity.autoConnectEnabled;
                    if (shouldPrompt) {
                        activity.autoConnectEnabled = true;
                        if (!buildPermissionState.areCorePermissionsGranted()) {
                            WelraLioMainActivity.requestVpnAccess$default(activity, null, 1);
                            return;
                        }
                    }
                    // contentSnapshot stops a second kind 9 from being queued while one is
                    // pending; kind 9 clears it when it runs 900 ms later.
                    if (activity.firstLaunch && buildPermissionState.areCorePermissionsGranted() && !activity.contentSnapshot) {
                        activity.contentSnapshot = true;
                        activity.mainHandler.postDelayed(new ActivityActionRunnable2(activity, 9), 900L);
                        return;
                    }
                    return;
                }
                return;
            }
            case 8: {
                WelraLioMainActivity activity = this.activity;
                // pendingRunnable is cleared before either check, whether or not the activity is
                // resumed.
                activity.pendingRunnable = null;
                if (activity.resumed && activity.state.screen == Screen.NOTIFICATIONS) {
                    activity.refreshScreen();
                }
                // The update check needs both a resumed activity and a known deviceTypeLabel; the
                // screen refresh above does not depend on the label.
                if (activity.resumed && activity.deviceTypeLabel != null) {
                    activity.checkForUpdate();
                    return;
                }
                return;
            }
            case 9: {
                WelraLioMainActivity activity = this.activity;
                activity.contentSnapshot = false;
                // contentSnapshot is cleared whatever the outcome. When kind 7 posted this, 900 ms
                // have passed, so every condition is checked again: onboarding is marked done only
                // if the activity is still resumed, focused, visible, on its first launch, with no
                // billing token and with core permissions granted.
                boolean completesDirectSetup = !activity.finishing && activity.resumed && activity.hasWindowFocus() && activity.activityVisible && activity.firstLaunch && activity.billingTokenHolder.token == null && activity.buildPermissionState().areCorePermissionsGranted();
                if (completesDirectSetup) {
                    activity.markOnboardingDone();
                    return;
                }
                return;
            }
            case 10: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong4 = WelraLioMainActivity.nextRequestId;
                activity.connect();
                return;
            }
            case 11: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong5 = WelraLioMainActivity.nextRequestId;
                activity.maybeRunCheck(false);
                return;
            }
            case 12: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong6 = WelraLioMainActivity.nextRequestId;
                activity.refreshScreen();
                return;
            }
            case 13: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                Object result;
                try {
                    activity.ensureStorageReady();
                    // Storage is prepared before the read, and a throw from either call becomes a
                    // Failure.
                    result = activity.getSecureStorage().getJson("pending_telegram_authorization");
                } catch (Throwable e) {
                    result = MessagingHelpers.toFailure(e);
                }
                // The error comes from the result, and pending is null whenever the read failed;
                // both go to ActionTask2 kind 13 through runOnMain.
                Throwable error = Result.exceptionOrNull(result);
                JSONObject pending = (JSONObject) (!(result instanceof Failure) ? result : null);
                activity.runOnMain(new ActionTask2(activity, error, pending, 13));
                return;
            }
            case 14: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong7 = WelraLioMainActivity.nextRequestId;
                activity.connectPlan();
                // Kinds 14 and 18 are identical: handoffApplied is read after connectPlan returns,
                // and only when it is set is the account status reloaded.
                if (activity.handoffApplied) {
                    activity.loadAccountStatus();
                    return;
                }
                return;
            }
            case 15: {
                WelraLioMainActivity activity = this.activity;
                // Kinds 15 and 23 both refresh the plan panel with the current isAutoConnect flag.
                activity.refreshPlanPanel(activity.state.isAutoConnect);
                return;
            }
            case 16: {
                WelraLioMainActivity activity = this.activity;
                // The panel refreshes only while still connecting on the plan screen with no
                // payment pending. Kind 17 does the same while setting up the free trial and
                // passes true.
                if (activity.connecting && activity.state.screen == Screen.PLAN && !activity.hasPaymentPending) {
                    activity.refreshPlanPanel(false);
                    return;
                }
                return;
            }
            case 17: {
                WelraLioMainActivity activity = this.activity;
                // isSplitTunnel is tested here in place of the connecting flag that kind 16
                // checks.
                if (activity.isSplitTunnel && activity.state.screen == Screen.PLAN && !activity.hasPaymentPending) {
                    activity.refreshPlanPanel(true);
                    return;
                }
                return;
            }
            case 18: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong8 = WelraLioMainActivity.nextRequestId;
                activity.connectPlan();
                if (activity.handoffApplied) {
                    activity.loadAccountStatus();
                    return;
                }
                return;
            }
            case 19: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong9 = WelraLioMainActivity.nextRequestId;
                activity.reloadProfiles();
                return;
            }
            case 20: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong10 = WelraLioMainActivity.nextRequestId;
                // Unlike kind 21, which goes through the activity's checkForUpdate, this calls
                // UpdateChecker.runCheck directly with its default source.
                UpdateChecker.runCheck(UpdateChecker.defaultSource, activity, 6);
                return;
            }
            case 21: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong11 = WelraLioMainActivity.nextRequestId;
                activity.checkForUpdate();
                return;
            }
            case 22: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong12 = WelraLioMainActivity.nextRequestId;
                activity.requestAccessRefresh();
                return;
            }
            case 23: {
                WelraLioMainActivity activity = this.activity;
                activity.refreshPlanPanel(activity.state.isAutoConnect);
                return;
            }
            case 24: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong13 = WelraLioMainActivity.nextRequestId;
                activity.refreshScreen();
                return;
            }
            case 25: {
                WelraLioMainActivity activity = this.activity;
                // Kinds 25 and 27 refresh only while contentRefreshPending is set; otherwise they
                // do nothing further.
                if (activity.contentRefreshPending) {
                    activity.refreshScreen();
                    return;
                }
                return;
            }
            case 26: {
                WelraLioMainActivity activity = this.activity;
                // Refreshes only during an active connect step, with no prompt pending, nothing
                // busy, and connect not already allowed.
                if (activity.connectStepActive && !activity.isPromptPending() && !activity.state.isBusy && !activity.state.isConnectAllowed) {
                    activity.refreshScreen();
                    return;
                }
                return;
            }
            case 27: {
                WelraLioMainActivity activity = this.activity;
                // The error reporter's last report time is reset to 0 even when no refresh
                // follows.
                activity.errorReporter.lastReportTime = 0L;
                if (activity.contentRefreshPending) {
                    activity.refreshScreen();
                    return;
                }
                return;
            }
            case 28: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong14 = WelraLioMainActivity.nextRequestId;
                activity.loadAccountStatus();
                return;
            }
            default: {
                WelraLioMainActivity activity = this.activity;
                AtomicLong atomicLong15 = WelraLioMainActivity.nextRequestId;
                activity.getClass();
                return;
            }
        }
    }
}
