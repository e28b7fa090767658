/*
 * Packages one of fourteen activity operations as a Runnable so it can be posted and run later
 * against the captured activity. run() dispatches on the action number. Most cases forward to a
 * single activity method, and two of them run update checks with different codes. Case 6 turns a
 * stored pending value into an update action once installs are permitted. Case 12 scrolls to the
 * active onboarding step and announces it for accessibility. Each case reads and writes activity
 * fields and touches views directly, so it should run on the activity's UI thread.
 */
package app.welralio.ui;

import android.view.View;

import app.access.AccessStatusKt;
import app.access.DispatchTask;
import app.access.OnboardingStep;
import app.welralio.android.WelraLioMainActivity;
import app.update.BroadcastStore;
import app.update.DirectUpdateStore;
import app.update.PushBroadcastMessage;
import app.update.UpdateChecker;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

/**
 * Runs one of the activity's actions, selected by the action number.
 */
public final class ActivityActionRunnable implements Runnable {
    /**
     * Selects the operation; 0 to 12 have dedicated cases, and any other number runs the default,
     * which refreshes missing icons.
     */
    public final int action;
    public final WelraLioMainActivity activity;

    public ActivityActionRunnable(WelraLioMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        WelraLioMainActivity activity = this.activity;
        switch (action) {
            case 0: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.connectPlan();
                activity.loadAccountStatus();
                break;
            }
            case 1: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.scheduleReconnect();
                break;
            }
            case 2: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.requestAccessRefresh();
                break;
            }
            case 3: {
                WelraLioMainActivity.startConnection(activity);
                break;
            }
            case 4: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.requestBatteryExemption();
                break;
            }
            case 5: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.resumeUpdates();
                break;
            }
            case 6: {
                // Uses the stored userEmail field as the lookup key; nothing happens unless it is
                // set and the package manager reports that this app may request package installs.
                String str2 = activity.userEmail;
                if (str2 != null && activity.getPackageManager().canRequestPackageInstalls()) {
                    // The field is cleared before the lookup, so the same pending value is handled
                    // at most once, even when no broadcast is found.
                    activity.userEmail = null;
                    WelraLioMainActivity welraLioMainActivity = activity;
                    // Prefers the update info built by the direct update store and falls back to
                    // the broadcast store's match for the same key; if both return null, no action
                    // is applied.
                    PushBroadcastMessage broadcast = DirectUpdateStore.INSTANCE_B.buildUpdateInfo(welraLioMainActivity, str2);
                    if (broadcast == null) {
                        broadcast = BroadcastStore.INSTANCE.findBroadcast(welraLioMainActivity, str2);
                    }
                    if (broadcast != null) {
                        welraLioMainActivity.applyUpdateAction(broadcast);
                    }
                }
                break;
            }
            case 7: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                // Cases 7 and 8 run the same update check and differ only in the code passed, 6
                // here and 4 in case 8.
                UpdateChecker.runCheck(UpdateChecker.instance, activity, 6);
                break;
            }
            case 8: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                UpdateChecker.runCheck(UpdateChecker.instance, activity, 4);
                break;
            }
            case 9: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.handlePermissionPrompt();
                break;
            }
            case 10: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.refreshScreen();
                break;
            }
            case 11: {
                WelraLioMainActivity.refreshAccountStatus(activity);
                break;
            }
            case 12: {
                // Case 12 does nothing until both an active sheet and a data source exist; it then
                // acts only when the sheet differs from the last recorded step or a config change
                // was flagged.
                OnboardingStep step = activity.activeSheet;
                if (step != null && activity.dataSource != null) {
                    boolean stepChanged = activity.dnsRouting != step;
                    if (stepChanged || activity.configChanged) {
                        // The step is recorded and the flag cleared first, so a repeated run with
                        // nothing changed becomes a no-op.
                        activity.dnsRouting = step;
                        activity.configChanged = false;
                        // Scrolls to the first view registered for the step by posting a task to
                        // the scroll view, so the scroll runs later from the view's message queue.
                        // An empty registered list makes first() throw NoSuchElementException.
                        List stepViews = (List) activity.pendingRequests.get(step);
                        View stepView = stepViews != null ? (View) CollectionsKt.first(stepViews) : null;
                        View scrollView = activity.scrollView;
                        if (stepView != null && scrollView != null) {
                            scrollView.post(new DispatchTask(activity, scrollView, stepView, 16));
                        }
                        // The spoken announcement happens only on a real step change, not for a
                        // refresh caused only by a config change.
                        if (stepChanged) {
                            View decorView = activity.getWindow().getDecorView();
                            List steps = activity.buildSetupSteps();
                            // The announcement has up to three parts: the progress text (only when
                            // a next step number exists), the step title and the description. Null
                            // parts are dropped and the rest joined with ". ", so P, T and D give
                            // "P. T. D", or "T. D" when no step number is found.
                            Number numberNextStepNumber = AccessStatusKt.nextStepNumber(step, steps);
                            String stepProgress = numberNextStepNumber != null ? VpnMessages2.stepProgress(numberNextStepNumber.intValue(), AccessStatusKt.countPendingSteps(steps)) : null;
                            decorView.announceForAccessibility(CollectionsKt.joinToString(ArraysKt.filterNotNullTo(new String[]{stepProgress, activity.getStepTitle(step), activity.getStepDescription(step)}, new ArrayList<>()), ". ", "", "", -1, "...", null));
                        }
                    }
                }
                break;
            }
            default: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.refreshMissingIcons();
                break;
            }
        }
    }
}
