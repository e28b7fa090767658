/*
 * Runnable that does one blocking step and then hands the outcome to the main thread, with kind
 * choosing the job. Kind 0 polls a pending bootstrap and posts the result, whether success or
 * captured failure, through the activity's main handler. Kind 1 removes a stored preference under
 * the activity's check lock and posts whether that worked. Each constructor fixes the kind to
 * match the payload type it stores, so the casts in run hold.
 */
package app.welralio.ui;

import app.access.SettingsContinuation;
import kotlin.Result.Failure;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import app.soldafen.DeferredActivityTask;

import java.util.concurrent.atomic.AtomicLong;

public final class BackgroundTask implements Runnable {
    // 0 polls a pending bootstrap, 1 clears the persistent connection intent.
    public final int kind;
    public final WelraLioMainActivity activity;
    public final long requestId;
    /**
     * Holds a PendingTelegramBootstrap for kind 0 or a source String for kind 1.
     */
    public final Object payload;
    public final boolean flag;

    public BackgroundTask(WelraLioMainActivity welraLioMainActivity, PendingTelegramBootstrap pendingTelegramBootstrap, boolean flag, long requestId) {
        this.kind = 0;
        this.activity = welraLioMainActivity;
        this.payload = pendingTelegramBootstrap;
        this.flag = flag;
        this.requestId = requestId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                WelraLioMainActivity welraLioMainActivity = this.activity;
                PendingTelegramBootstrap bootstrap = (PendingTelegramBootstrap) this.payload;
                boolean flag = this.flag;
                long requestId = this.requestId;
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                Object result;
                try {
                    // The poll runs on whatever thread runs this task, and the stored flag is
                    // passed negated. Any Throwable becomes a Failure result, so the follow-up
                    // task is still posted.
                    result = BootstrapPoller.pollBootstrap(bootstrap.search, new ConnectFlowTask(requestId, welraLioMainActivity, 4), new SettingsContinuation(15, welraLioMainActivity, bootstrap), !flag, 12);
                } catch (Throwable th) {
                    result = MessagingHelpers.toFailure(th);
                }
                welraLioMainActivity.mainHandler.post(new DeferredActivityTask(requestId, welraLioMainActivity, bootstrap, result));
                return;
            default:
                WelraLioMainActivity welraLioMainActivity2 = this.activity;
                long requestId2 = this.requestId;
                String source = (String) this.payload;
                boolean flag2 = this.flag;
                boolean booleanValue;
                // Only the preference removal happens under checkLock; the update is posted after
                // the lock is released.
                synchronized (welraLioMainActivity2.checkLock) {
                    Object outcome;
                    try {
                        welraLioMainActivity2.getCredentialStore().prefs.remove("persistent_connection_intent");
                        outcome = Boolean.TRUE;
                    } catch (Throwable th2) {
                        outcome = MessagingHelpers.toFailure(th2);
                    }
                    // A removal that threw reports false, and a normal return reports true.
                    booleanValue = (Boolean) (outcome instanceof Failure ? Boolean.FALSE : outcome);
                }
                welraLioMainActivity2.postOnMain(new ConnectionStateUpdate(requestId2, welraLioMainActivity2, booleanValue, source, flag2));
                return;
        }
    }

    public BackgroundTask(long requestId, WelraLioMainActivity welraLioMainActivity, String source, boolean flag) {
        this.kind = 1;
        this.activity = welraLioMainActivity;
        this.requestId = requestId;
        this.payload = source;
        this.flag = flag;
    }
}
