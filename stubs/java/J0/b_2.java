// Stand-in for R8's name of Google Play Billing's BillingClientImpl (Play Billing is not rebuilt).
// The Play Store here holds no purchases: the connection succeeds and every purchase query answers
// OK with an empty list, that is unpaid. Only a test (package J0, among the tests) can put a
// purchase into the store through the package-private heldPurchases.
package J0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.log.ResultCallback;
import app.log.ResultValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class b_2 {
    /** The purchases the Play Store holds for this device's Google account: none. */
    static final List<f_2> heldPurchases = new ArrayList<>();

    /** The handler that answers go to when the calling thread has no looper. */
    public final Handler e = new Handler(Looper.getMainLooper());
    private boolean connected;

    public b_2(Object pendingPurchasesParams, Context context, Object purchasesUpdatedListener, a_2 builder) {
    }

    public b_2(Object pendingPurchasesParams, Context context, a_2 builder) {
    }

    /** BillingClient.startConnection: the Play Store answers OK on the main thread. */
    public void startConnection(ResultCallback listener) {
        e.post(() -> {
            connected = true;
            listener.onResult(new ResultValue(0, ""));
        });
    }

    /** BillingClient.endConnection. */
    public void endConnection() {
        connected = false;
    }

    /**
     * Schedules call on executor (on handler when there is none); returns null when nothing was
     * scheduled because the client is not connected.
     */
    public static Future c(Callable call, Runnable onTimeout, Handler handler, ExecutorService executor) {
        if (!(call instanceof h_2 query) || !query.client.connected) {
            return null;
        }
        FutureTask<Object> task = new FutureTask<>(call);
        if (executor != null) {
            executor.execute(task);
        } else {
            handler.post(task);
        }
        return task;
    }

    /** The executor billing calls run on; none here, so they run on the answering handler. */
    public ExecutorService b() {
        return null;
    }

    /** The result for a client that is not connected to the Play Store (SERVICE_DISCONNECTED). */
    public e_2 e() {
        return new e_2(-1, "Service disconnected.");
    }

    /** Logs a billing event to the Play Billing logger, which is not rebuilt. */
    public void k(int event, int operation, e_2 result) {
    }
}
