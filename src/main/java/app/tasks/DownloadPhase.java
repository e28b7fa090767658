package app.tasks;

import app.billing.CancellableScheduler;

/**
 * The pending task of a CancellableScheduler (kind 2). While the scheduler still holds it, it
 * takes the lease through startAction and posts itself through cancelAction to renew the lease
 * before it runs out; once reconcile drops it, it does nothing.
 */
public final class DownloadPhase implements Runnable {
    /** How long one lease lasts, and after how long it is renewed. */
    public static final long LEASE_MS = 10 * 60_000L;
    public static final long RENEW_AFTER_MS = 5 * 60_000L;

    public final Object target;
    public final int kind;

    public DownloadPhase(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CancellableScheduler scheduler = (CancellableScheduler) this.target;
        synchronized (scheduler) {
            if (scheduler.closed || scheduler.pendingTask != this) {
                return;
            }
            scheduler.startAction.invoke(Long.valueOf(LEASE_MS));
            scheduler.cancelAction.invoke(this, Long.valueOf(RENEW_AFTER_MS));
        }
    }
}
