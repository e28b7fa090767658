/*
 * Exposes Instant.now as a Kotlin zero-argument function value. The shared INSTANCE reads the
 * system clock again on each invoke.
 */
package app.devicelink;

import java.time.Instant;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to {@link Instant#now()}.
 */
public final class NowSupplier extends FunctionReferenceImpl implements Function0 {
    /**
     * The arguments record the reference metadata: arity 0, owner Instant, name now and its JVM
     * signature.
     */
    public static final NowSupplier INSTANCE = new NowSupplier(0, Instant.class, "now", "now()Ljava/time/Instant;", 0);

    public NowSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Instant.now();
    }
}
