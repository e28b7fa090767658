package app.soldafen;

import app.android.control.ProviderSwitch;

public abstract class SharedPools {
    public static final t2.g_2 primaryPool = new t2.g_2(new ProviderSwitch(2));
    public static final t2.g_2 secondaryPool = new t2.g_2(new ProviderSwitch(3));

    /**
     * Reads only from secondaryPool and casts the result. Any other type fails with
     * ClassCastException.
     */
    public static SoldaFenClient2 acquire() {
        return (SoldaFenClient2) secondaryPool.a();
    }
}
