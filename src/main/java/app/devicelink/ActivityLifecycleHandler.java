/*
 * Routes Android activity lifecycle callbacks to one of two behaviours chosen by the constructor,
 * with mode in mode and the matching object in target. In mode 0 the target is a
 * DeviceLinkController, and only the activity in its host is tracked: start, stop, pause and
 * resume update its flags and call syncScanner, and destroy tears its session down once. In mode 1
 * the target is a deque of message ids that have already been seen, and only onActivityCreated
 * acts. For a notification-opened intent it logs conversion and open analytics at most once per
 * message id. Every other callback does nothing in mode 1.
 */
package app.devicelink;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.ArrayDeque;

import app.welralio.ui.ActivityAccess;
import app.log.MessagingHelpers;
import kotlin.jvm.internal.Intrinsics;

// Mode 0 follows the device link controller's activity; mode 1 reports opened notifications once per message id.
public final class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Selects the behaviour in every callback switch: 0 tracks the device link controller, and any
     * other value (the no-argument constructor sets 1) takes the notification path in
     * onActivityCreated.
     */
    public final int mode;
    /**
     * Holds an ArrayDeque of seen message ids in mode 1 and a DeviceLinkController in mode 0, so
     * each callback casts it to the type its mode implies.
     */
    public final Object target;

    /**
     * Mode 1. The 10 is only the initial capacity of the deque, so it grows as new ids arrive and
     * nothing is ever removed.
     */
    public ActivityLifecycleHandler() {
        this.mode = 1;
        this.target = new ArrayDeque(10);
    }

    /**
     * Mode 0. The controller is expected to register this handler itself, since the callbacks only
     * act on its host.activity.
     */
    public ActivityLifecycleHandler(DeviceLinkController deviceLinkController) {
        this.mode = 0;
        this.target = deviceLinkController;
    }

    private final void onActivityAttached(Activity activity) {
    }

    private final void onActivityDetached(Activity activity) {
    }

    private final void onActivityFinished(Activity activity) {
    }

    private final void onActivityStateSaved(Activity activity, Bundle bundle) {
    }

    private final void onActivityReleased(Activity activity) {
    }

    private final void onActivityHidden(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // In mode 0 a created activity needs no work beyond the null check. Only the default
        // branch reads the intent.
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "target");
                break;
            default:
                Intent intent = activity.getIntent();
                if (intent != null) {
                    try {
                        // The bundle parameter is reused as a local. It ends up as the nested
                        // analytics bundle, or null if there are no extras, no analytics data or a
                        // read error.
                        bundle = intent.getExtras();
                        if (bundle == null) {
                            bundle = null;
                        } else {
                            // Prefers the google.message_id key and falls back to message_id.
                            // Either one can be missing, which leaves string null.
                            String string = bundle.getString("google.message_id");
                            if (string == null) {
                                string = bundle.getString("message_id");
                            }
                            // Deduplicates by id: an id already in the deque returns before any
                            // logging, so the same notification intent reaching onActivityCreated
                            // again is counted once. A null or empty id skips this check, so such
                            // intents are logged every time.
                            if (!TextUtils.isEmpty(string)) {
                                ArrayDeque arrayDeque = (ArrayDeque) this.target;
                                if (arrayDeque.contains(string)) {
                                    return;
                                } else {
                                    arrayDeque.add(string);
                                }
                            }
                            bundle = bundle.getBundle("gcm.n.analytics_data");
                        }
                    } catch (RuntimeException e) {
                        Log.w("FirebaseMessaging", "Failed trying to get analytics data from Intent extras.", e);
                        bundle = null;
                    }
                    // Nothing is logged unless the analytics bundle has google.c.a.e equal to the
                    // string "1".
                    if (bundle != null && "1".equals(bundle.getString("google.c.a.e"))) {
                        if (bundle != null) {
                            // The conversion branch runs only when google.c.a.tc is also "1";
                            // otherwise there is only a debug line.
                            if ("1".equals(bundle.getString("google.c.a.tc"))) {
                                FirebaseApp firebaseApp = FirebaseApp.getInstance();
                                AnalyticsConnector analytics = firebaseApp.get(AnalyticsConnector.class);
                                // Level 3 is Log.DEBUG, so the debug line is written only when
                                // that tag is loggable at debug level.
                                if (Log.isLoggable("FirebaseMessaging", 3)) {
                                    Log.d("FirebaseMessaging", "Received event with track-conversion=true. Setting user property and reengagement event");
                                }
                                // get can return null when no AnalyticsConnector is registered.
                                // Then the user property and the _cmp event are skipped with a
                                // warning, but the _no event below still runs.
                                if (analytics != null) {
                                    String composerId = bundle.getString("google.c.a.c_id");
                                    // The same campaign id from google.c.a.c_id feeds both the _ln
                                    // user property and the campaign field of the _cmp event.
                                    analytics.setUserProperty("fcm", "_ln", composerId);
                                    Bundle campaign = new Bundle();
                                    campaign.putString("source", "Firebase");
                                    campaign.putString("medium", "notification");
                                    campaign.putString("campaign", composerId);
                                    analytics.logEvent("fcm", "_cmp", campaign);
                                } else {
                                    Log.w("FirebaseMessaging", "Unable to set user property for conversion tracking:  analytics library is missing");
                                }
                            } else if (Log.isLoggable("FirebaseMessaging", 3)) {
                                Log.d("FirebaseMessaging", "Received event with track-conversion=false. Do not set user property");
                            }
                        }
                        // Runs whenever google.c.a.e is "1", whether or not conversion tracking
                        // ran.
                        MessagingHelpers.logScionEvent(bundle, "_no");
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        // Only mode 0 reacts, and only to the host activity. The destroyed flag makes teardown run
        // once even if this callback fires again.
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "target");
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.target;
                ActivityAccess activityAccess = deviceLinkController.host;
                if (activity == activityAccess.activity && !deviceLinkController.destroyed) {
                    // Set before the rest of the teardown so that a repeat callback finds
                    // destroyed already true and skips everything below.
                    deviceLinkController.destroyed = true;
                    // Unregisters the controller's dismissHandler from the host activity's
                    // application.
                    activityAccess.activity.getApplication().unregisterActivityLifecycleCallbacks(deviceLinkController.dismissHandler);
                    SessionStateMachine sessionStateMachine = deviceLinkController.state;
                    // Pending actions are collected before the state machine is replaced with
                    // ChoiceListener.INSTANCE, so they are read from the old state.
                    sessionStateMachine.collectPendingActions();
                    sessionStateMachine.state = ChoiceListener.INSTANCE;
                    deviceLinkController.reset();
                    FlagCache flagCache = deviceLinkController.pendingDeepLink;
                    // Clears the pending deep link by dropping its store and zeroing its sequence.
                    flagCache.store = null;
                    flagCache.sequence = 0;
                    activityAccess.cancelPending(deviceLinkController.timeoutRunnable);
                    Dialog dialog = deviceLinkController.openRequestDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Nulled after dismissing, so a later check of openRequestDialog sees that no
                    // dialog is showing.
                    deviceLinkController.openRequestDialog = null;
                    break;
                }
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        // Pausing the host marks the controller inactive, and syncScanner then recomputes scanner
        // state from the active and resumed flags.
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "target");
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.target;
                if (activity == deviceLinkController.host.activity) {
                    deviceLinkController.active = false;
                    deviceLinkController.syncScanner();
                    break;
                }
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "target");
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.target;
                // Callbacks for any other activity in the application are ignored.
                if (activity == deviceLinkController.host.activity) {
                    deviceLinkController.active = true;
                    // The camera permission is refreshed only while the state machine is in a
                    // ScanState, and this happens before syncScanner runs.
                    if (deviceLinkController.state.state instanceof ScanState) {
                        deviceLinkController.updateCameraPermission(false);
                    }
                    deviceLinkController.syncScanner();
                    break;
                }
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "target");
                Intrinsics.checkNotNullParameter(bundle, "outState");
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "target");
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.target;
                if (activity == deviceLinkController.host.activity) {
                    // onActivityStarted sets resumed, and onActivityStopped clears it. The pause
                    // and resume callbacks drive active instead.
                    deviceLinkController.resumed = true;
                    deviceLinkController.syncScanner();
                    break;
                }
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "target");
                DeviceLinkController deviceLinkController = (DeviceLinkController) this.target;
                if (activity == deviceLinkController.host.activity) {
                    deviceLinkController.resumed = false;
                    deviceLinkController.syncScanner();
                    // Besides clearing resumed, stopping the host cancels the pending
                    // timeoutRunnable through the host, as destroy does.
                    deviceLinkController.host.cancelPending(deviceLinkController.timeoutRunnable);
                    break;
                }
                break;
        }
    }
}
