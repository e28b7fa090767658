/*
 * Links a ResultReceiver callback back to the activity's connection flow. The constructor captures
 * the connection parameters and the shared Ref holders. Each result code that arrives is passed,
 * together with them, to WelraLioMainActivity.handleAttemptResult.
 */
package app.welralio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.internal.Ref;

public final class ConnectResultReceiver extends ResultReceiver {
    public final Ref.BooleanRef forceFlag;
    public final WelraLioMainActivity activity;
    public final Ref.ObjectRef resultHolder;
    public final long delayMillis;
    public final boolean reconnect;
    public final String serverName;
    public final boolean allowRetry;
    public final boolean silent;

    public ConnectResultReceiver(final Ref.BooleanRef forceFlag, final WelraLioMainActivity activity, final Ref.ObjectRef resultHolder, final long delayMillis, final boolean reconnect, final String serverName, final boolean allowRetry, final boolean silent, final Handler handler) {
        // The Handler given to ResultReceiver decides which thread onReceiveResult runs on.
        super(handler);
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
    public final void onReceiveResult(final int n, final Bundle bundle) {
        // Only the result code is passed on; the Bundle is ignored.
        WelraLioMainActivity.handleAttemptResult(this.forceFlag, this.activity, this.resultHolder, this.delayMillis, this.reconnect, this.serverName, this.allowRetry, this.silent, n);
    }
}
