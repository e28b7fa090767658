/*
 * Schedules heart beat work on the supplied executor as HeartBeatTask instances.
 * getHeartBeatHeader queues the header-building task, and sendHeartBeats queues the recording
 * task. Both tasks read storage and the user agent provider through this controller's fields and
 * lock on the controller. When the context check fails, neither method touches the executor, and
 * each produces an already-finished result instead.
 */
package heartbeat;

import android.content.Context;

import appcore.CursorColumnFormatter;
import appcore.StorageSupplier;

import util.AndroidUpdateUtils;

import components.LazyValue;

import providers.ProviderTask;

import tasks.AsyncResult;

import java.util.Set;
import java.util.concurrent.Executor;

public final class HeartBeatController implements HeartBeatSender, HeartBeatHeaderSource {
    public final Context context;
    public final Executor executor;
    public final LazyValue storage;
    public final Set subscribers;
    public final ProviderTask userAgentProvider;

    public HeartBeatController(Context context, String str, Set set, ProviderTask providerTask, Executor executor) {
        // Storage is wrapped in LazyValue, built from the context and the given string, and tasks
        // reach it only through storage.get().
        this.storage = new LazyValue(new StorageSupplier(context, str));
        this.subscribers = set;
        this.executor = executor;
        this.userAgentProvider = providerTask;
        this.context = context;
    }

    public final AsyncResult getHeartBeatHeader() {
        if (CursorColumnFormatter.isAvailable(this.context)) {
            return AndroidUpdateUtils.call(this.executor, new HeartBeatTask(this, 0));
        }
        return AndroidUpdateUtils.forResult("");
    }

    public final void sendHeartBeats() {
        // With no subscribers nothing is recorded; the finished results made in the skip branches
        // are discarded, as is the scheduled task's result.
        if (this.subscribers.size() <= 0) {
            AndroidUpdateUtils.forResult(null);
        } else if (!CursorColumnFormatter.isAvailable(this.context)) {
            AndroidUpdateUtils.forResult(null);
        } else {
            AndroidUpdateUtils.call(this.executor, new HeartBeatTask(this, 1));
        }
    }
}
