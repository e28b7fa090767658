package app.welralio.ui;

public final class CurrentTimeReference extends I2.g_2 implements H2.a_2 {
    /**
     * Shared callable reference whose a() returns System.currentTimeMillis() boxed as a Long.
     */
    public static final CurrentTimeReference CURRENT_TIME_MILLIS = new CurrentTimeReference(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object a() {
        return System.currentTimeMillis();
    }

    public CurrentTimeReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
