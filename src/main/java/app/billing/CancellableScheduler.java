/*
 * Keeps at most one pending DownloadPhase in step with the started and paused flags. When either
 * flag is set, reconcile creates and runs a task if none is pending. When both flags are clear, it
 * hands the pending task to handlerQueue and then calls stopAction. close clears both flags,
 * reconciles, then marks the scheduler closed.
 */
package app.billing;

import app.access.MultiArgTask;
import app.access.TaskDispatcher;
import app.android.control.ActionAdapter;
import app.android.control.PhysicalNetworkFunction;
import app.tasks.DownloadPhase;

public final class CancellableScheduler implements AutoCloseable {
    public DownloadPhase pendingTask;
    public boolean closed;
    public boolean started;
    public boolean paused;
    public final PhysicalNetworkFunction startAction;
    public final TaskDispatcher stopAction;
    public final MultiArgTask cancelAction;
    public final ActionAdapter handlerQueue;

    public CancellableScheduler(PhysicalNetworkFunction startAction, TaskDispatcher stopAction, MultiArgTask cancelAction, ActionAdapter handlerQueue) {
        this.startAction = startAction;
        this.stopAction = stopAction;
        this.cancelAction = cancelAction;
        this.handlerQueue = handlerQueue;
    }

    /**
     * Callers set started or paused first and then call this. The branch depends only on those
     * flags and on whether pendingTask is null, so a repeated call with unchanged flags does
     * nothing more.
     */
    public final void reconcile() {
        if (!this.started && !this.paused) {
            DownloadPhase runnable = this.pendingTask;
            if (runnable != null) {
                // Clearing the field before handing the task off means a later reconcile cannot
                // pass the same task again.
                this.pendingTask = null;
                this.handlerQueue.invoke(runnable);
                this.stopAction.invoke();
                return;
            }
        } else if (this.pendingTask == null) {
            (this.pendingTask = new DownloadPhase(this, 2)).run();
        }
    }

    @Override
    public final synchronized void close() {
        this.started = false;
        this.paused = false;
        // With both flags cleared this takes the stop branch, so any pending task is handed off
        // and stopAction called before closed is set.
        reconcile();
        this.closed = true;
    }
}
