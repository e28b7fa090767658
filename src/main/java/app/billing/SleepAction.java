/*
 * Exposes Thread.sleep as a Kotlin Function1 that takes a millisecond count, with SLEEP as the
 * shared instance; an interruption is rethrown unchecked.
 */
package app.billing;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.Unit;

public final class SleepAction extends FunctionReferenceImpl implements Function1 {
    public static final SleepAction SLEEP = new SleepAction(1, Thread.class, "sleep", "sleep(J)V", 0);

    public SleepAction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            // Any Number is accepted and truncated by longValue, e.g. 2.9 sleeps 2 ms, and a
            // negative value makes Thread.sleep throw IllegalArgumentException.
            Thread.sleep(((Number) obj).longValue());
            return Unit.INSTANCE;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
