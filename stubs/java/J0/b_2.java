// Stand-in for R8's name of Google Play Billing's BillingClientImpl (Play Billing is not rebuilt).
// There is no Play Store here: no call is ever scheduled, so every query answers with the
// disconnected result and no purchases, that is unpaid.
package J0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class b_2 {
    /** The handler that answers go to when the calling thread has no looper. */
    public final Handler e = new Handler(Looper.getMainLooper());

    public b_2(Object pendingPurchasesParams, Context context, Object purchasesUpdatedListener, a_2 builder) {
    }

    public b_2(Object pendingPurchasesParams, Context context, a_2 builder) {
    }

    /**
     * Schedules call on executor with onTimeout as its timeout; returns null when nothing was
     * scheduled, which is always the case here.
     */
    public static Future c(Callable call, Runnable onTimeout, Handler handler, ExecutorService executor) {
        return null;
    }

    /** The executor billing calls run on; nothing runs here. */
    public ExecutorService b() {
        return null;
    }

    /** The result for a client that is not connected to the Play Store (SERVICE_DISCONNECTED). */
    public e_2 e() {
        return new e_2();
    }

    /** Logs a billing event to the Play Billing logger, which is not rebuilt. */
    public void k(int event, int operation, e_2 result) {
    }
}
