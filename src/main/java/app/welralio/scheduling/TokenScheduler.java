package app.welralio.scheduling;

import app.android.control.TaskRunner;

import androidx.work.impl.WorkLauncher;

import android.os.Handler;

import java.util.LinkedHashMap;

import androidx.work.impl.StartStopToken;

/**
 * Stops the work of a token once a fixed timeout elapses, unless cancelled before.
 */
public final class TokenScheduler {
    public final TaskRunner scheduler;
    public final WorkLauncher tracker;
    public final long timeoutMillis;
    public final Object lock = new Object();
    public final LinkedHashMap<StartStopToken, Runnable> pending = new LinkedHashMap<>();

    public TokenScheduler(TaskRunner runnableScheduler, WorkLauncher tracker) {
        // 90 × 60 × 1000 = 5,400,000 ms, or 90 minutes.
        long timeoutMillis = 90 * 60 * 1000L;
        this.scheduler = runnableScheduler;
        this.tracker = tracker;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Schedules stopping the token's work after the timeout.
     *
     * @param token token to track
     */
    public final void schedule(StartStopToken token) {
        ActionTask task = new ActionTask(0, this, token);
        synchronized (lock) {
            // The task is stored before it is posted, so a cancel can always find it.
            pending.put(token, task);
        }
        ((Handler) scheduler.payload).postDelayed(task, timeoutMillis);
    }

    /**
     * Cancels the scheduled stop for a token.
     *
     * @param token token to cancel
     */
    public final void cancel(StartStopToken token) {
        Runnable task;
        synchronized (lock) {
            // Returns null if the token was never scheduled or was already cancelled. The callback
            // is removed outside the lock.
            task = pending.remove(token);
        }
        if (task != null) {
            ((Handler) scheduler.payload).removeCallbacks(task);
        }
    }
}
