/*
 * Singleton function that wraps Thread.sleep so that callers such as BootstrapPoller can pass the
 * sleep as a Function1 and wait a given number of milliseconds on the current thread.
 */
package app.welralio.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SleepFunction extends FunctionReferenceImpl implements Function1 {
    /**
     * The arguments describe a reference to the one-argument static Thread.sleep(long).
     */
    public static final SleepFunction INSTANCE = new SleepFunction(1, Thread.class, "sleep", "sleep(J)V", 0);

    public SleepFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object millis) {
        try {
            Thread.sleep(((Number) millis).longValue());
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as InterruptedException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
