// Stand-in for R8's name of kotlin.collections.EmptySet: its field e is EmptySet.INSTANCE.
package u2;

import kotlin.collections.EmptySet;

public final class s_2 {

    private s_2() {
    }

    public static final EmptySet e = EmptySet.INSTANCE;
}
