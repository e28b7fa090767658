package app.android.control;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AtomicBoolean lets threads set and read the flag without locking. It starts false by default.
 */
public final class CancellationFlag {
    public final AtomicBoolean flag;

    public CancellationFlag(boolean value) {
        this.flag = new AtomicBoolean(value);
    }

    public CancellationFlag() {
        this(false);
    }
}
