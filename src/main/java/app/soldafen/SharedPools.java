/*
 * Holds two Kotlin lazy values, each built once on first use by a ProviderSwitch; acquire returns
 * only the second, cast to SoldaFenClient2.
 */
package app.soldafen;

import app.android.control.ProviderSwitch;
import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class SharedPools {
    public static final Lazy primaryPool = LazyKt.lazy(new ProviderSwitch(2));
    public static final Lazy secondaryPool = LazyKt.lazy(new ProviderSwitch(3));

    public static SoldaFenClient2 acquire() {
        return (SoldaFenClient2) secondaryPool.getValue();
    }
}
