/*
 * Carries out one of four actions, picked by kind, on four untyped arguments that each branch
 * casts to the types it needs. Kind 0 resolves update info for a broadcast id, starts its APK
 * download, reports the result to the main thread and, for the statuses in activeStatuses, clears
 * notifications and may start the install. Kind 1 cancels a work spec on each scheduler and then
 * reschedules. Kind 2 hands a copy of JSON trace data to a SessionRunnable on the activity's
 * background executor. Any other kind restores a scroll position.
 */
package app.update;

import app.access.TaskRunnable;
import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.push.ApkUpdateDownloadReceiver;
import app.welralio.ui.MainActivityAction5;
import app.welralio.ui.SessionRunnable;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.ScrollView;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Ref;
import androidx.work.impl.Schedulers;

// Runs one of several actions, chosen by kind, on the stored arguments.
public final class DispatchRunnable implements Runnable {

    /**
     * Values 0, 1 and 2 pick their own branches, and every other value falls through to the
     * scroll-restore branch.
     */
    public final int kind;
    /**
     * Each branch casts these to its own types, so passing the wrong kind for the arguments ends
     * in a ClassCastException. For example, kind 0 expects Context, String,
     * ApkUpdateDownloadReceiver and PendingResult.
     */
    public final Object first, second, third, fourth;

    public DispatchRunnable(Object a1, Object a2, Object a3, Object a4, int kind) {
        this.kind = kind;
        this.first = a1;
        this.second = a2;
        this.third = a3;
        this.fourth = a4;
    }

    @Override
    public final void run() {
        Object a4 = fourth;
        Object a3 = third;
        Object a2 = second;
        Object a1 = first;
        switch (kind) {
            case 0:
                Context context = (Context) a1;
                String broadcastId = (String) a2;
                ApkUpdateDownloadReceiver receiver = (ApkUpdateDownloadReceiver) a3;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) a4;
                Handler handler = ApkUpdateDownloadReceiver.mainHandler;
                try {
                    // The direct update store is asked first and the broadcast store is the
                    // fallback. If neither knows the id, the early return still runs the finally
                    // block.
                    PushBroadcastMessage buildUpdateInfo = DirectUpdateStore.INSTANCE_B.buildUpdateInfo(context, broadcastId);
                    if (buildUpdateInfo == null) {
                        buildUpdateInfo = BroadcastStore.INSTANCE.findBroadcast(context, broadcastId);
                        if (buildUpdateInfo == null) {
                            return;
                        }
                    }

                    DownloadStartResult downloadStartResult = ApkUpdater.instance.startDownload(context, buildUpdateInfo);
                    // The result is posted before the status check, so the receiver is told about
                    // every outcome, including FAILED and INVALID_UPDATE.
                    ApkUpdateDownloadReceiver.mainHandler.post(new TaskRunnable(context, receiver, downloadStartResult));
                    // Only results listed in activeStatuses lead to marking the broadcast read,
                    // clearing notifications and broadcasting state.
                    if (ApkUpdateDownloadReceiver.activeStatuses.contains(downloadStartResult)) {
                        BroadcastStore.INSTANCE.markRead(context, broadcastId);
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                            // The notification id comes from the hashCode of the incoming
                            // broadcast id, so the same id string always cancels the same
                            // notification slot.
                            int id = broadcastId.hashCode();
                            notificationManager.cancel(id);
                        }

                        NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(NotificationManager.class);
                        if (notificationManager2 != null) {
                            // The second id XORs the resolved info's broadcastId hash with a fixed
                            // constant, so it differs from the id cancelled just above.
                            int version = buildUpdateInfo.broadcastId.hashCode() ^ 0x6d21;
                            notificationManager2.cancel(version);
                        }

                        // Only an already-downloaded APK goes straight to install. A freshly
                        // started download is left to finish first.
                        if (downloadStartResult == DownloadStartResult.ALREADY_DOWNLOADED) {
                            ApkUpdateDownloadReceiver.startInstall(context, buildUpdateInfo);
                        }

                        ApkUpdater.broadcastDownloadState(context, buildUpdateInfo, false);
                    }
                } catch (Exception e) {
                    // Only the exception's simple class name is logged, not its message.
                    Log.w("ExampleAppUpdateAction", "Update action failed: " + e.getClass().getSimpleName());
                } finally {
                    // Finishing in finally releases the broadcast on every path: early return,
                    // success or exception.
                    pendingResult.finish();
                }
                return;

            case 1:
                List observers = (List) a1;

                for (Scheduler observer : (List<Scheduler>) observers) {
                    // Each scheduler drops the work spec by id before the whole list is
                    // rescheduled below.
                    observer.cancel(((WorkGenerationalId) a2).getWorkSpecId());
                }

                Schedulers.schedule((Configuration) a3, (WorkDatabase) a4, observers);
                return;
            case 2:
                WelraLioMainActivity activity = (WelraLioMainActivity) a1;
                final AtomicLong sequence = WelraLioMainActivity.nextRequestId;
                MainActivityAction5 action = new MainActivityAction5(activity, 26);
                String requestId = ((DeviceIdentity) a4).deviceID;

                JSONObject traceInfo = (JSONObject) a2;
                AuthSession other = (AuthSession) a3;

                JSONObject copy;
                try {
                    // Serialising and reparsing gives the background task its own JSONObject,
                    // unaffected by later changes to traceInfo.
                    copy = new JSONObject(traceInfo.toString());
                } catch (JSONException e) {
                    // JSONException is checked, and rethrow lets it leave run() unchanged without
                    // wrapping.
                    throw rethrow(e);
                }

                activity.backgroundExecutor.execute(new SessionRunnable(activity, copy, "android_connect_cancelled", other, requestId, action));
                return;
            default:
                ScrollView activeScrollView = ((WelraLioMainActivity) a1).scrollView;
                ScrollView scrollView = (ScrollView) a2;
                // This is a reference comparison, so nothing happens if the activity now shows a
                // different scroll view.
                if (activeScrollView == scrollView) {
                    Integer scrollY = (Integer) a3;
                    // A null scrollY skips scrolling but still sets the flag below.
                    if (scrollY != null) {
                        scrollView.scrollTo(0, scrollY);
                    }

                    ((Ref.BooleanRef) a4).element = true;
                }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates as is. The return
        // type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
