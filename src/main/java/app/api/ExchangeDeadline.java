/*
 * Puts a wall-clock limit on one HttpURLConnection exchange: the constructor schedules a task on a
 * shared single-thread timer that disconnects the connection when the limit passes, and
 * checkDeadline makes the same test on the calling thread. An atomic state settles the race, and
 * once it reads timed out every check throws SocketTimeoutException. complete or close marks
 * success and cancels the timer task; without either, the task still fires and disconnects.
 */
package app.api;

import app.log.MessagingHelpers;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExchangeDeadline implements AutoCloseable {
    public static final ScheduledThreadPoolExecutor timer;
    public final HttpURLConnection connection;
    public final ScheduledFuture cancelTask;
    public final long startNanos;
    // 0 = running, 1 = timed out (connection disconnected), 2 = finished in time
    public final AtomicInteger state;
    public final long timeoutNanos;

    static {
        // Cancelled timer tasks leave the queue at once instead of waiting out their delay.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(0));
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        timer = scheduledThreadPoolExecutor;
    }

    public ExchangeDeadline(HttpURLConnection httpURLConnection, long timeoutMillis) {
        this.connection = httpURLConnection;
        this.state = new AtomicInteger(0);
        this.startNanos = System.nanoTime();
        this.timeoutNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        // Fields are set before scheduling because a short timeout can fire before the constructor
        // returns; 5000 ms gives 5,000,000,000 ns.
        this.cancelTask = timer.schedule(new TaskRunner(this, 0), timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public final void complete() throws SocketTimeoutException {
        checkDeadline();
        // Losing this exchange means the state is already timed out or finished; the second check
        // throws only in the first case.
        if (!this.state.compareAndSet(0, 2)) {
            checkDeadline();
        }
        this.cancelTask.cancel(false);
    }

    public final void checkDeadline() throws SocketTimeoutException {
        if (System.nanoTime() - this.startNanos >= this.timeoutNanos && this.state.compareAndSet(0, 1)) {
            try {
                this.connection.disconnect();
            }
            catch (Throwable th) {
                MessagingHelpers.toFailure(th);
            }
        }
        if (this.state.get() == 1) {
            throw new SocketTimeoutException("Android API exchange deadline exceeded");
        }
    }

    /** checkDeadline under the name ApiClient and ControlPlanePrewarm call. */
    public final void ensureActive() throws SocketTimeoutException {
        checkDeadline();
    }

    @Override
    public final void close() {
        this.state.compareAndSet(0, 2);
        this.cancelTask.cancel(false);
    }
}
