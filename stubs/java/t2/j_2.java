// Stand-in for R8's name of kotlin.Unit where it reads the constant (a = INSTANCE): hands it on to
// kotlin-stdlib.
package t2;

import kotlin.Unit;

public final class j_2 {
    /** Unit.INSTANCE. */
    public static final Unit a = Unit.INSTANCE;

    private j_2() {
    }
}
