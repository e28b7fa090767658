/*
 * Click listener that hands its stored row position to a Kotlin callback.
 */
package app.welralio.ui;

import android.view.View;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function1;

// Passes its position to the callback when clicked, if enabled and not blocked.
public final class SelectClickListener implements View.OnClickListener {

    public final boolean enabled;

    public final boolean blocked;

    public final Function1 callback;

    public final int position;

    public SelectClickListener(boolean enabled, boolean blocked, Function1 callback, int position) {
        this.enabled = enabled;
        this.blocked = blocked;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        // A disabled or blocked listener ignores the click; otherwise the position is boxed to an
        // Integer and passed to the callback, whose return value is dropped.
        if (this.enabled) {
            if (this.blocked) {
                return;
            }
            Integer value = this.position;
            this.callback.invoke(value);
        }
    }
}
