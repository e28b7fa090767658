package control;

/**
 * The window in which a connect flow counts its consecutive retryable failures: once the window
 * that opened with the first attempt after a reset has run as long as one connection operation
 * may (OperationBudget's 15 s), the failure counters start over.
 */
public final class RetryWindow {
    public static final long WINDOW_MS = 15000L;

    private RetryWindow() {
    }

    /**
     * True when the counters should reset: no failure counted yet, the window never opened
     * (windowStart below zero), a clock that went back, or the window has run out.
     */
    public static boolean shouldReset(int failureCount, long windowStart, long now) {
        if (failureCount < 1 || windowStart < 0L) {
            return true;
        }
        long elapsed = now - windowStart;
        return elapsed < 0L || elapsed >= WINDOW_MS;
    }
}
