// Stand-in for a made-up name of kotlin.collections.EmptySet: its field EMPTY is EmptySet.INSTANCE.
package collections;

import kotlin.collections.EmptySet;

public final class IoDispatcher {

    private IoDispatcher() {
    }

    public static final EmptySet EMPTY = EmptySet.INSTANCE;
}
