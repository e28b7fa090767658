package app.devicelink;

import java.util.List;

import kotlin.collections.EmptyList;

/** What the back key does in the device-link flow: the effects to run, and whether to leave it. */
public final class BackResult {
    public final boolean leave;
    public final List effects;

    public BackResult(boolean leave, List effects) {
        this.leave = leave;
        this.effects = effects;
    }

    /** Back is ignored: no effects, stay. */
    public BackResult() {
        this(false, EmptyList.INSTANCE);
    }
}
