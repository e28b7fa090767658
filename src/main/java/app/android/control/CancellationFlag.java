package app.android.control;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AtomicBoolean lets threads set and read the flag without locking. It starts false by default.
 */
public final class CancellationFlag {
    public final AtomicBoolean flag;
    /** The same flag under the name most callers use. */
    public final AtomicBoolean active;

    public CancellationFlag(boolean value) {
        this.flag = new AtomicBoolean(value);
        this.active = this.flag;
    }

    public CancellationFlag() {
        this(false);
    }
}
