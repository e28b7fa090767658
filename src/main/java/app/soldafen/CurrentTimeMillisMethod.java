/*
 * Wraps System.currentTimeMillis() as a Kotlin no-argument function object, so callers can hold
 * the clock as a Function0 value; CURRENT_TIME_MILLIS is the one shared instance.
 */
package app.soldafen;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Shared clock for SoldaFenClient2. get boxes System.currentTimeMillis() as a Long.
 */
public final class CurrentTimeMillisMethod extends FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeMillisMethod CURRENT_TIME_MILLIS = new CurrentTimeMillisMethod(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillisMethod(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override // Function0
    public final Object invoke() {
        // Boxing to Long is needed because Function0.invoke returns Object.
        return Long.valueOf(System.currentTimeMillis());
    }
}
