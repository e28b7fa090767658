package app.access;

import androidx.work.Operation;

import java.time.Instant;

/**
 * Runs when the access-status boundary refresh was handed to WorkManager (kind 0): if it could not
 * be enqueued, the boundary is forgotten so the next call schedules it again.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Operation operation;
    public final Instant boundary;

    public DispatchRunnable(int kind, Operation operation, Instant boundary) {
        this.kind = kind;
        this.operation = operation;
        this.boundary = boundary;
    }

    @Override
    public final void run() {
        try {
            this.operation.getResult().get();
        } catch (Exception e) {
            synchronized (AccessStatusKt.lock) {
                if (this.boundary.equals(AccessStatusKt.scheduledBoundary)) {
                    AccessStatusKt.scheduledBoundary = null;
                }
            }
        }
    }
}
