/*
 * Handles the DOWNLOAD_UPDATE broadcast by moving its work onto a separate named thread. goAsync
 * keeps the broadcast open while DispatchRunnable runs with the broadcast id. startInstall opens
 * the install screen for a broadcast and falls back to a download-status notification depending on
 * the outcome check. activeStatuses holds three DownloadStartResult values, and mainHandler posts
 * to the main looper.
 */
package app.welralio.android.push;

import app.log.MessagingHelpers;
import app.update.ApkUpdater;
import app.update.DispatchRunnable;
import app.update.DownloadStartResult;
import app.update.PushBroadcastMessage;

import kotlin.jvm.internal.Intrinsics;

import util.AndroidUpdateUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

import kotlin.Unit;

import t2.f_2;

import kotlin.collections.ArraysKt;

public final class ApkUpdateDownloadReceiver extends BroadcastReceiver {
    public static final Set activeStatuses = ArraysKt.toSet(new DownloadStartResult[]{DownloadStartResult.STARTED, DownloadStartResult.ALREADY_ACTIVE, DownloadStartResult.ALREADY_DOWNLOADED});
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void startInstall(Context context, PushBroadcastMessage pushBroadcastMessage) {
        Object outcome;
        try {
            ApkUpdater apkUpdater = ApkUpdater.INSTANCE;
            // The flag 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an
            // activity from a non-activity context such as a receiver.
            context.startActivity(ApkUpdater.buildInstallIntent(context, pushBroadcastMessage.broadcastId).addFlags(268435456));
            outcome = Unit.INSTANCE;
        } catch (Throwable th) {
            outcome = MessagingHelpers.toFailure(th);
        }
        // When f_2.a gives a non-null value for the outcome, the user gets a notification built
        // from the current download status instead.
        if (f_2.a(outcome) != null) {
            ApkUpdater apkUpdater2 = ApkUpdater.INSTANCE;
            AndroidUpdateUtils.showDownloadResultNotification(context, pushBroadcastMessage, ApkUpdater.getDownloadStatus(context, pushBroadcastMessage));
        }
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "app.welralio.android.push.DOWNLOAD_UPDATE")) {
            Context applicationContext = context.getApplicationContext();
            String stringExtra = intent.getStringExtra("broadcast_id");
            // A missing broadcast_id becomes an empty string, so the runnable always receives a
            // non-null id.
            if (stringExtra == null) {
                stringExtra = "";
            }
            // The pending result is passed into DispatchRunnable along with this receiver.
            BroadcastReceiver.PendingResult pendingResult = goAsync();
            Thread thread = new Thread(new DispatchRunnable(applicationContext, stringExtra, this, pendingResult, 0), "brightlane-update-action");
            Object startOutcome;
            try {
                thread.start();
                startOutcome = Unit.INSTANCE;
            } catch (Throwable th) {
                startOutcome = MessagingHelpers.toFailure(th);
            }
            Throwable error = f_2.a(startOutcome);
            // If the thread could not start, the pending result is finished here so the broadcast
            // is not held open. Only the exception's class name is logged.
            if (error != null) {
                pendingResult.finish();
                Log.w("brightlaneUpdateAction", "Update action worker failed to start: ".concat(error.getClass().getSimpleName()));
            }
        }
    }
}
