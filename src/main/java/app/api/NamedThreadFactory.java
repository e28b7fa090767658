/*
 * Names threads by the kind chosen at construction: kinds 0 and 1 give fixed-name daemon threads,
 * and any other kind gives a non-daemon thread numbered from a shared counter.
 */
package app.api;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0: {
                Thread thread = new Thread(runnable, "8tunnel-api-deadline");
                thread.setDaemon(true);
                return thread;
            }
            case 1: {
                Thread thread = new Thread(runnable, "8tunnel-path-quality");
                thread.setDaemon(true);
                return thread;
            }
            default: {
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                // Each such thread takes the next value of the shared nextRequestId counter, so
                // names never repeat within the process.
                return new Thread(runnable, "8tunnel-activity-" + WelraLioMainActivity.nextRequestId.incrementAndGet());
            }
        }
    }
}
