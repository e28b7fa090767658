/*
 * Runnable that carries out one of four background steps chosen by kind, each for a request
 * identified by token. Kinds 0 and 2 persist a pending group-promotion grant or a promotion code
 * as JSON under the activity's startLock, but only while token still matches that kind's activity
 * counter, then post an AccountStepCallback through activity.postOnMain saying whether the write
 * succeeded. Kind 1 loads country servers for the token and payload. Any other kind reports a
 * timed-out Telegram login through the payload callback.
 */
package app.welralio.ui;

import app.connection.ProtectedStateStore;
import app.devicelink.ActivityRunnable2;
import app.devicelink.TelegramLogin;
import app.devicelink.ResultCallback2;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class PendingPromotionTask implements Runnable {
    /**
     * Selects the branch in run; the activity-and-string constructor always sets 1, while the
     * general one accepts any value.
     */
    public final int kind;
    /**
     * owner and payload are cast per kind: an activity and a String for kinds 0 to 2, a
     * TelegramLogin and a ResultCallback2 for any other kind.
     */
    public final Object owner;
    public final Object payload;
    public final long token;

    public PendingPromotionTask(Object owner, long token, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
        this.payload = payload;
    }

    public PendingPromotionTask(WelraLioMainActivity activity, String payload, long token) {
        this.kind = 1;
        this.owner = activity;
        this.payload = payload;
        this.token = token;
    }

    @Override
    public final void run() {
        // Stays false when the token is stale or the write throws, so the posted callback still
        // runs and learns nothing was stored.
        boolean stored = false;
        switch (this.kind) {
            case 0:
                {
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.owner;
                    long token = this.token;
                    String payload = (String) this.payload;
                    // Other code that synchronizes on startLock cannot run between the token check
                    // and the write.
                    synchronized (activity.startLock) {
                        // Persist only if this request is still the latest one.
                        if (token == activity.groupRequestSeq.get()) {
                            Object outcome;
                            try {
                                ProtectedStateStore store = activity.getPreferencesStore();
                                JSONObject body = new JSONObject().put("environment", "prod").put("grant", payload);
                                Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                                Object lock = ProtectedStateStore.lock;
                                // An exception here, or while building the JSON, is caught below
                                // and turned into a failure value instead of escaping run.
                                store.putDurable("pending_group_promotion", body, false);
                                outcome = Unit.INSTANCE;
                            } catch (Throwable error) {
                                outcome = MessagingHelpers.toFailure(error);
                            }
                            stored = !(outcome instanceof Result.Failure);
                        }
                    }
                    // Posted whether or not anything was stored; the last argument 0 differs from
                    // the 1 the promotion-code branch passes.
                    activity.postOnMain(new AccountStepCallback(token, activity, stored, payload, 0));
                    return;
                }
            case 1:
                {
                    AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.owner;
                    String payload = (String) this.payload;
                    // The token is passed through unchanged; this branch does no staleness check
                    // of its own.
                    activity.loadCountryServers(this.token, payload);
                    return;
                }
            case 2:
                {
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.owner;
                    long token = this.token;
                    String payload = (String) this.payload;
                    synchronized (activity.startLock) {
                        // Persist only if this request is still the latest one.
                        if (token == activity.eventCounter.get()) {
                            Object outcome;
                            try {
                                ProtectedStateStore store = activity.getPreferencesStore();
                                // Unlike the group grant, this body also sets auto_activate to
                                // true, promotion_id to JSON null and
                                // replaces_current_subscription to false.
                                JSONObject body = new JSONObject().put("environment", "prod").put("code", payload).put("auto_activate", true).put("promotion_id", JSONObject.NULL).put("replaces_current_subscription", false);
                                Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                                Object lock = ProtectedStateStore.lock;
                                store.putDurable("pending_promotion", body, false);
                                outcome = Unit.INSTANCE;
                            } catch (Throwable error) {
                                outcome = MessagingHelpers.toFailure(error);
                            }
                            stored = !(outcome instanceof Result.Failure);
                        }
                    }
                    activity.postOnMain(new AccountStepCallback(token, activity, stored, payload, 1));
                    return;
                }
            default:
                // A timed-out Telegram attempt fails only while its generation is still the latest.
                // If a newer attempt started, it is dropped without a call.
                if (((AtomicLong) ((TelegramLogin) this.owner).pollGeneration).get() == this.token) {
                    ActivityRunnable2 outcome = ActivityRunnable2.INSTANCE;
                    ((ResultCallback2) this.payload).invoke(outcome);
                }
                return;
        }
    }
}
