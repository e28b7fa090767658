package app.android.control;

import H2.a_2;
import I2.g_2;

public final class NanoTimeSource extends g_2 implements a_2 {
    public static final NanoTimeSource INSTANCE = new NanoTimeSource(0, System.class, "nanoTime", "nanoTime()J", 0);

    public NanoTimeSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object a() {
        // Returns monotonic nanoseconds boxed as a Long. Only differences between readings carry
        // meaning.
        return System.nanoTime();
    }
}
