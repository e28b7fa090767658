/*
 * Runs an update check through UpdateChecker, then tells this app's own receivers with a
 * BROADCAST_RECEIVED broadcast and returns Success. On any exception it records the check time and
 * an error flag in the "welralio_direct_updates_v1" preferences and returns Retry.
 */
package app.welralio.android.push;

import app.update.UpdateChecker;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker.Result;
import androidx.work.ListenableWorker.Result.Retry;
import androidx.work.ListenableWorker.Result.Success;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class DirectUpdateCheckWorker extends Worker {
    public DirectUpdateCheckWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "parameters");
    }

    @Override // androidx.work.Worker
    public final Result doWork() {
        Context context = getApplicationContext();
        try {
            UpdateChecker updateChecker = UpdateChecker.INSTANCE;
            Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
            updateChecker.checkForUpdates(context);
            // The broadcast is sent only when checkForUpdates returns without throwing, and
            // setPackage limits it to this app.
            context.sendBroadcast(new Intent("app.welralio.android.push.BROADCAST_RECEIVED").setPackage(context.getPackageName()));
            return new Success();
        } catch (Exception unused) {
            Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
            // last_check stores the time of the failed attempt in epoch milliseconds. apply()
            // saves the change asynchronously, so the worker does not wait for the disk write.
            context.getSharedPreferences("welralio_direct_updates_v1", 0).edit().putLong("last_check", System.currentTimeMillis()).putBoolean("check_error", true).apply();
            return new Retry();
        }
    }
}
