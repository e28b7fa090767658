package app.soldafen;

import app.functions.ThrowingSupplier;

/**
 * Shared clock for SoldaFenClient2. get boxes System.currentTimeMillis() as a Long.
 */
public final class CurrentTimeMillisMethod extends I2.g_2 implements ThrowingSupplier {
    public static final CurrentTimeMillisMethod CURRENT_TIME_MILLIS = new CurrentTimeMillisMethod(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillisMethod(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override // app.functions.ThrowingSupplier
    public final Object get() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
