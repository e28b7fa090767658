package app.welralio.ui;

import app.android.control.AuthSession;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;

/**
 * Runs onStale if the sequence has moved on; otherwise hands the request to the API client, or
 * runs onEmpty when there is no request.
 */
public final class GuardedRunnable implements Runnable {
    public final long sequence;
    public final WelraLioMainActivity activity;
    public final Function0 onStale;
    public final AuthSession request;
    public final Function0 onEmpty;

    public GuardedRunnable(
            long sequence,
            WelraLioMainActivity activity,
            Function0 onStale,
            AuthSession request,
            Function0 onEmpty) {
        this.sequence = sequence;
        this.activity = activity;
        this.onStale = onStale;
        this.request = request;
        this.onEmpty = onEmpty;
    }

    @Override
    public final void run() {
        // A different counter value means a newer request has started. The check runs first, so a
        // stale run calls onStale even when request is null.
        if (sequence != activity.circleRipple.get()) {
            onStale.invoke();
            return;
        }
        if (request == null) {
            onEmpty.invoke();
            return;
        }
        // onEmpty is also handed on to runWithSession, so a session request and an empty one share
        // the same continuation.
        activity.getApiClient().runWithSession(request, onEmpty);
    }
}
