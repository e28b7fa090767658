package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.UUID;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class OperationBudget {
    public static final ThreadLocal currentOperation = new ThreadLocal<>();
    public final String operationId;
    public final Function0 clock;
    public final long startNanos;
    public final long deadlineNanos;
    public final LinkedHashMap<String, Integer> candidateIndexes;

    public OperationBudget(int defaultsMask, long timeoutMs) {
        String operationId = "cop_" + UUID.randomUUID();
        NanoTimeSource clock = NanoTimeSource.INSTANCE;
        Intrinsics.checkNotNullParameter(operationId, "operationID");
        // bit 4 set means the caller left the timeout at its default
        long normalizedTimeoutMs = (defaultsMask & 4) != 0 ? 15000L : timeoutMs;
        this.operationId = operationId;
        this.clock = clock;
        this.startNanos = ((Number) this.clock.invoke()).longValue();
        // deadlineNanos is a duration in nanoseconds measured from startNanos, not a clock
        // reading.
        this.deadlineNanos = RangesKt.coerceIn(normalizedTimeoutMs, 1L, 15000L) * 1000000L;
        this.candidateIndexes = new LinkedHashMap<>();
    }

    // Returns the 1-based candidate index for the key; at most two distinct keys are accepted
    public final synchronized int assignCandidateIndex(String idempotencyKey) throws SocketTimeoutException {
        Intrinsics.checkNotNullParameter(idempotencyKey, "idempotencyKey");
        // The deadline is checked first, so an expired budget throws even for a key that was
        // already assigned.
        remainingMillis();
        Object value = candidateIndexes.get(idempotencyKey);
        if (value != null) return ((Integer) value).intValue();
        // A third distinct key fails. synchronized keeps this size check and the put together.
        if (candidateIndexes.size() >= 2) throw new SocketTimeoutException("Connection candidate budget exhausted");
        int index = candidateIndexes.size() + 1;
        java.lang.Integer localValue = index;
        candidateIndexes.put(idempotencyKey, localValue);
        return index;
    }

    /** Spends one retry of the operation: fails (undeclared SocketTimeoutException) once the deadline has passed. */
    public final long consume() {
        return remainingMillis();
    }

    public final int candidateIndex(String idempotencyKey) throws SocketTimeoutException {
        return assignCandidateIndex(idempotencyKey);
    }

    // Throws SocketTimeoutException (undeclared) once the deadline has passed
    public final long remainingMillis() {
        long elapsedNanos = ((Number) clock.invoke()).longValue() - startNanos;
        // A negative elapsed time is also treated as expired.
        if (elapsedNanos < 0 || elapsedNanos >= deadlineNanos) {
            throw sneakyThrow(new SocketTimeoutException("Connection operation deadline exceeded"));
        }
        long remainingNanos = deadlineNanos - elapsedNanos;
        long remainingMs = remainingNanos / 1000000L;
        // Sub-millisecond remainders round up to 1. For example, 400,000 ns left returns 1, so
        // this never returns 0.
        if (remainingMs < 1) return 1L;
        return remainingMs;
    }

    /** Ends a step of the operation: fails it (undeclared SocketTimeoutException) once the deadline has passed. */
    public final void release() {
        remainingMillis();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure lets a checked exception escape without a throws clause. The RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
