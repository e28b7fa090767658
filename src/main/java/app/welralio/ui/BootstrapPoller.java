/*
 * Polls a bootstrap endpoint until it reports ready or an absolute deadline passes, and records
 * the lease ids it receives. pollBootstrap loops while the isActive callback returns true. Each
 * attempt runs through a RoutingTask that wraps the request function and this poller, and the loop
 * sleeps between attempts through SleepFunction. recordLease keeps every lease id in order,
 * together with the latest one, and an initial wait clears the latest one.
 */
package app.welralio.ui;

import java.io.IOException;
import java.util.LinkedHashSet;

import app.android.control.RoutingTask;
import app.api.ApiException;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class BootstrapPoller {
    /**
     * Holds the most recent lease from recordLease; it is reset to null before an initial wait.
     */
    public String leaseId;
    public final long deadlineEpochMs;
    /**
     * Keeps insertion order, and adding the same lease id twice stores it only once.
     */
    public final LinkedHashSet<String> leaseIds = new LinkedHashSet<>();

    /**
     * The result is the first ready response, or null if isActive turns false. If isActive is
     * still true once the deadline passes, it throws TunnelException. An ApiException other than
     * the listed 503 codes propagates.
     */
    public static JSONObject pollBootstrap(BootstrapPoller bootstrapPoller, Function0 isActive, Function1 request, boolean waitFirst, int mask) throws TunnelException {
        CurrentTimeReference clock = CurrentTimeReference.INSTANCE;
        SleepFunction sleep = SleepFunction.INSTANCE;
        // Bit 16 of the mask means the caller left waitFirst at its default (false).
        boolean shouldWaitFirst = (mask & 16) != 0 ? false : waitFirst;
        long deadline = bootstrapPoller.deadlineEpochMs;
        JSONObject result = null;
        if (shouldWaitFirst) {
            // If the poller is no longer active, it returns before waiting or polling.
            if (!(Boolean) isActive.invoke()) {
                return null;
            }
            bootstrapPoller.leaseId = null;
            // The initial wait is the remaining time clamped to 0..1000 ms; for example, with 400
            // ms left it sleeps 400 ms, and with a deadline already past it sleeps 0.
            sleep.invoke(RangesKt.coerceIn(deadline - ((Number) clock.get()).longValue(), 0L, 1000L));
        }
        ObjectRef attemptState = new ObjectRef();
        ObjectRef requestState = new ObjectRef();
        LongRef startedAt = new LongRef();
        startedAt.element = ((Number) clock.get()).longValue();
        RoutingTask attempt = new RoutingTask(requestState, request, bootstrapPoller, attemptState, startedAt, clock, 3);
        while ((Boolean) isActive.invoke() && ((Number) clock.get()).longValue() < deadline) {
            JSONObject response;
            try {
                // Lets the compiler accept the IOException handler below.
                if (false) {
                    throw (IOException) null;
                }
                response = (JSONObject) attempt.invoke();
            } catch (ApiException e) {
                // Only a 503 with one of the two bootstrap-unavailable codes is treated as not
                // ready yet.
                if (e.status != 503 || !SetsKt.setOf(new String[]{"telegram_bootstrap_unavailable",
                        "AUTH_TELEGRAM_BOOTSTRAP_UNAVAILABLE"}).contains(e.code)) {
                    throw e;
                }
                response = null;
            } catch (IOException e) {
                response = null;
            }
            // The active check is repeated after each attempt, so a cancellation during a request
            // returns null without sleeping.
            if (!(Boolean) isActive.invoke()) {
                return result;
            }
            if (((Number) clock.get()).longValue() >= deadline) {
                break;
            }
            // A response counts as ready only when ready is true, status is "ready", and it
            // carries an xray object.
            if (response != null && response.optBoolean("ready", false) && Intrinsics.areEqual(response.optString("status"), "ready")
                    && response.optJSONObject("xray") != null) {
                return response;
            }
            // A response sets the wait from retry_after_ms, clamped to 250..1500 ms with a default
            // of 500, and a failed attempt waits 1000 ms. The wait is then capped at the time
            // left: retry_after_ms 100 gives 250, and 1000 ms with 300 ms left gives 300.
            long delay = Math.min(response != null ? RangesKt.coerceIn(response.optLong("retry_after_ms", 500L), 250L, 1500L) : 1000L,
                    deadline - ((Number) clock.get()).longValue());
            if (delay < 0L) {
                delay = 0L;
            }
            sleep.invoke(delay);
        }
        if ((Boolean) isActive.invoke()) {
            throw new TunnelException("Telegram bootstrap readiness deadline exceeded");
        }
        return result;
    }

    public final void recordLease(JSONObject response) {
        try {
            // getString throws JSONException when lease_id is missing, and the catch rethrows it
            // unchecked.
            String lease = response.getString("lease_id");
            Intrinsics.checkNotNull(lease);
            // A blank lease id is rejected before either field is touched.
            if (StringsKt.isBlank(lease)) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            this.leaseIds.add(lease);
            this.leaseId = lease;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The deadline is compared directly with the values from the clock reference.
     */
    public BootstrapPoller(long j) {
        this.deadlineEpochMs = j;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
