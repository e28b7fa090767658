// Stand-in for a made-up name of kotlin.collections.EmptyList: its field INSTANCE is EmptyList.INSTANCE.
package app.collections;

import kotlin.collections.EmptyList;

public final class EmptyItems {

    private EmptyItems() {
    }

    public static final EmptyList INSTANCE = EmptyList.INSTANCE;
}
