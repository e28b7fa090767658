/*
 * Runnable counterpart of ConnectResultReceiver: it holds the same connection parameters and Ref
 * holders. When run, it calls WelraLioMainActivity.handleAttemptResult with them, so the same
 * handling can be queued for later.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Ref;

public final class DeferredConnect implements Runnable {
    public final Ref.BooleanRef forceFlag;
    public final WelraLioMainActivity activity;
    public final Ref.ObjectRef resultHolder;
    public final long delayMillis;
    public final boolean reconnect;
    public final String serverName;
    public final boolean allowRetry;
    public final boolean silent;

    public DeferredConnect(final Ref.BooleanRef forceFlag, final WelraLioMainActivity activity, final Ref.ObjectRef resultHolder, final long delayMillis, final boolean reconnect, final String serverName, final boolean allowRetry, final boolean silent) {
        this.forceFlag = forceFlag;
        this.activity = activity;
        this.resultHolder = resultHolder;
        this.delayMillis = delayMillis;
        this.reconnect = reconnect;
        this.serverName = serverName;
        this.allowRetry = allowRetry;
        this.silent = silent;
    }

    @Override
    public final void run() {
        // The result code is fixed at 2 here, where ConnectResultReceiver passes on the code it
        // received.
        WelraLioMainActivity.handleAttemptResult(this.forceFlag, this.activity, this.resultHolder, this.delayMillis, this.reconnect, this.serverName, this.allowRetry, this.silent, 2);
    }
}
