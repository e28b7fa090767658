// Stand-in for a made-up name of kotlin.collections.EmptySet: its field INSTANCE is EmptySet.INSTANCE.
package app.collections;

import kotlin.collections.EmptySet;

public final class EmptySetHolder {

    private EmptySetHolder() {
    }

    public static final EmptySet INSTANCE = EmptySet.INSTANCE;
}
