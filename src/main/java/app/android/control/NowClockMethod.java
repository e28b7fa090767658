/*
 * Supplies the current instant as a zero-argument Kotlin function. Code that holds a Function0
 * clock calls invoke, and each call reads the system clock anew through Instant.now().
 */
package app.android.control;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import java.time.Instant;

/** Function reference to {@link Instant#now()}, used as the default clock. */
public final class NowClockMethod extends FunctionReferenceImpl implements Function0 {

    /**
     * The metadata describes a method named now on Instant that takes no arguments, together with
     * its JVM descriptor.
     */
    public static final NowClockMethod INSTANCE = new NowClockMethod(0, Instant.class, "now", "now()Ljava/time/Instant;", 0);

    public NowClockMethod(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Instant.now();
    }
}
