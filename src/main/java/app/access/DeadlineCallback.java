/*
 * Passes a result at most once to a Clocks callback, replacing it with null if delivery comes 20
 * seconds or more after construction, as read from the clock function.
 */
package app.access;

import java.util.List;

public final class DeadlineCallback {
    public final Object callback;
    public boolean pending;
    public long deadlineMillis;

    public DeadlineCallback(Clocks clocks) {
        ElapsedRealtimeFunction clock = ElapsedRealtimeFunction.ELAPSED_REALTIME;
        this.callback = clocks;
        // For example, a clock reading of 1,000 at construction gives a deadline of 21,000, and a
        // delivery at 21,000 or later passes null.
        this.deadlineMillis = ((Number) clock.invoke()).longValue() + 20000L;
        this.pending = true;
    }

    public void deliver(List keys) {
        if (!this.pending) return;
        this.pending = false;
        ElapsedRealtimeFunction clock = ElapsedRealtimeFunction.ELAPSED_REALTIME;
        List result = ((Number) clock.invoke()).longValue() >= this.deadlineMillis ? null : keys;
        ((Clocks) this.callback).h(result);
    }

    public DeadlineCallback(byte[] key) {
        this.callback = key;
        this.pending = true;
    }
}
