/*
 * Holds a wake lock for a persistent connection and a CancellableScheduler whose actions are built
 * around this object and a main-thread handler. close passes straight to the scheduler's close.
 */
package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.access.MultiArgTask;
import app.access.TaskDispatcher;
import app.android.control.ActionAdapter;
import app.android.control.PhysicalNetworkFunction;

public final class PersistentConnectionLock implements AutoCloseable {
    /**
     * Main-looper handler that the scheduler's handler-queue action is built on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PowerManager.WakeLock wakeLock;
    public final CancellableScheduler guard;

    public PersistentConnectionLock(Context context) {
        PowerManager.WakeLock wakeLock = context.getSystemService(PowerManager.class).newWakeLock(1, "8tunnel:PersistentConnection");
        // With reference counting off, a single release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
        this.wakeLock = wakeLock;
        // The handler-queue adapter is bound to this handler and its removeCallbacks method.
        this.guard = new CancellableScheduler(new PhysicalNetworkFunction(this, 3), new TaskDispatcher(this, 4), new MultiArgTask(this, 2), new ActionAdapter(1, this.handler, Handler.class, "removeCallbacks", "removeCallbacks(Ljava/lang/Runnable;)V", 0, 5));
    }

    @Override
    public final void close() {
        this.guard.close();
    }
}
