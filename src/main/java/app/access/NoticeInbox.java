/*
 * Starts the background notice fetch at most once at a time, guarded by one shared flag.
 */
package app.access;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NoticeInbox {
    public static final AtomicBoolean started = new AtomicBoolean(false);

    public static void start2(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the caller that flips the flag starts a thread; NoticeInboxTask clears it when the
        // fetch ends, so later calls can start again.
        if (started.compareAndSet(false, true)) {
            final Context applicationContext = context.getApplicationContext();
            new Thread(new NoticeInboxTask(applicationContext, 0), "8tunnel-notice-inbox").start();
        }
    }

    /** The name the inbox screen uses: fetches the account's notices in the background. */
    public static void open(Context context) {
        start2(context);
    }
}
