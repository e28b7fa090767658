/*
 * Offers the elapsed time since boot, in milliseconds and including deep sleep, as a zero-argument
 * Kotlin function, so code that takes a Function0 clock can use it.
 */
package app.devicelink;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Function reference to SystemClock.elapsedRealtime().
public final class ElapsedRealtimeFunction extends FunctionReferenceImpl implements Function0 {
    /**
     * Shared instance: arity 0, and "()J" is the JVM descriptor for a method returning long.
     */
    public static final ElapsedRealtimeFunction instance = new ElapsedRealtimeFunction(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object invoke() {
        // The long is boxed because Function0 returns Object.
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedRealtimeFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
