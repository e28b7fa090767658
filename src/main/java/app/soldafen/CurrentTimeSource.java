/*
 * Kotlin function reference whose invoke returns System.currentTimeMillis() boxed as a Long;
 * SoldaFenHistoryStore uses the shared instance as its clock.
 */
package app.soldafen;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** Function reference to {@link System#currentTimeMillis()}. */
public final class CurrentTimeSource extends FunctionReferenceImpl implements Function0 {
    /**
     * Arity 0, owner System and the JVM descriptor currentTimeMillis()J describe the referenced
     * method to Kotlin's reference machinery.
     */
    public static final CurrentTimeSource CURRENT_TIME_MILLIS =
            new CurrentTimeSource(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
