/*
 * Requests the Firebase Messaging token and waits for it through AndroidUpdateUtils.await with a
 * limit of 20, returning Success once that returns and Retry on any exception.
 */
package app.welralio.android.billing;

import kotlin.jvm.internal.Intrinsics;

import util.AndroidUpdateUtils;

import android.content.Context;

import androidx.work.ListenableWorker.Result;
import androidx.work.ListenableWorker.Result.Retry;
import androidx.work.ListenableWorker.Result.Success;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.TimeUnit;

public final class PushRegistrationRetryWorker extends Worker {
    public PushRegistrationRetryWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "parameters");
    }

    @Override // androidx.work.Worker
    public final Result doWork() {
        try {
            TimeUnit timeUnit = TimeUnit.SECONDS;
            AndroidUpdateUtils.await(FirebaseMessaging.getInstance().getToken(), 20L);
            return new Success();
        } catch (InterruptedException unused) {
            // Restoring the interrupt flag keeps the thread's interrupted status visible after the
            // exception is caught.
            Thread.currentThread().interrupt();
            return new Retry();
        } catch (Exception unused2) {
            // Every other failure, including an await that throws, ends in Retry, so this worker
            // never returns Failure.
            return new Retry();
        }
    }
}
