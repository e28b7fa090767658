/*
 * Wraps a failure report as a Runnable that passes the stored payload, key, session template and
 * token to the activity's reportFailure. The completion callback sits in a finally block, so it
 * fires once per run whether the report returns or throws. An exception from the report still
 * propagates after the callback has run.
 */
package app.welralio.ui;

import app.android.control.AuthSession;
import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;

/**
 * Reports a failure on the activity and always invokes the completion callback afterwards.
 */
public final class SessionRunnable implements Runnable {
    public final WelraLioMainActivity activity;
    public final JSONObject payload;
    public final String key;
    public final AuthSession template;
    public final String token;
    /**
     * Callback run after each report; if it throws inside the finally block, its exception
     * replaces any exception thrown by the report.
     */
    public final Function0 onFinished;

    public SessionRunnable(WelraLioMainActivity activity, JSONObject payload, String key,
                           AuthSession template, String token,
                           Function0 onFinished) {
        this.activity = activity;
        this.payload = payload;
        this.key = key;
        this.template = template;
        this.token = token;
        this.onFinished = onFinished;
    }

    @Override
    public void run() {
        WelraLioMainActivity activity = this.activity;
        JSONObject payload = this.payload;
        String key = this.key;
        AuthSession template = this.template;
        String token = this.token;
        Function0 onFinished = this.onFinished;
        AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
        try {
            activity.reportFailure(payload, key, template, token);
        } finally {
            onFinished.invoke();
        }
    }
}
