package app.android.control;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class NanoTimeSource extends FunctionReferenceImpl implements Function0 {
    /**
     * Shared instance. Its reflection metadata names System.nanoTime with a no-argument,
     * long-returning signature.
     */
    public static final NanoTimeSource INSTANCE = new NanoTimeSource(0, System.class, "nanoTime", "nanoTime()J", 0);

    public NanoTimeSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    /**
     * Wraps System.nanoTime as a Kotlin Function0, so code that takes a clock function can use the
     * monotonic timer. The long result is boxed into a Long.
     */
    @Override
    public final Object invoke() {
        return System.nanoTime();
    }
}
