/*
 * Wraps System.currentTimeMillis as a Kotlin Function0 reference; CURRENT_TIME_MILLIS and INSTANCE
 * are the same shared object, and invoke returns the current epoch milliseconds as a boxed Long.
 */
package app.welralio.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeReference extends FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeReference CURRENT_TIME_MILLIS = new CurrentTimeReference(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
    public static final CurrentTimeReference INSTANCE = CURRENT_TIME_MILLIS;

    /** invoke under the name the bootstrap poll uses. */
    public final Object get() {
        return invoke();
    }

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }

    public CurrentTimeReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
