/*
 * Hands a back press to the newest enabled callback in the deque b, or runs the fallback runnable
 * when none is enabled. Method a registers a callback against an owner's lifecycle, and method b
 * walks the callbacks from newest to oldest.
 */
package androidx.activity;

import androidx.fragment.app.B_2;
import androidx.fragment.app.t_2;
import androidx.lifecycle.h_2;
import androidx.lifecycle.k_2;
import androidx.lifecycle.m_2;

import java.util.ArrayDeque;
import java.util.Iterator;

public final class j_2 {
    public final ArrayDeque b = new ArrayDeque();
    public final Runnable a;

    public j_2(Runnable fallback) {
        this.a = fallback;
    }

    public final void a(k_2 owner, t_2 onBackPressedCallback) {
        m_2 lifecycle = owner.d();
        // Registration is skipped for an owner whose lifecycle state is already DESTROYED, so
        // nothing is attached to a finished owner.
        if (lifecycle.c == h_2.DESTROYED) {
            return;
        }
        OnBackPressedDispatcher$LifecycleOnBackPressedCancellable lifecycleOnBackPressedCancellable = new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback);
        // The cancellable is stored in the callback's own collection b, not in this dispatcher's
        // deque.
        onBackPressedCallback.b.add(lifecycleOnBackPressedCancellable);
    }

    public final void b() {
        // The descending iterator checks the last-added callback first. Only the first callback
        // whose flag a is true is handled, and the method returns right after, so older callbacks
        // are not reached.
        Iterator descendingIterator = this.b.descendingIterator();
        while (descendingIterator.hasNext()) {
            t_2 onBackPressedCallback = (t_2) descendingIterator.next();
            if (onBackPressedCallback.a) {
                B_2 fragmentManager = onBackPressedCallback.c;
                fragmentManager.y(true);
                if (fragmentManager.h.a) {
                    fragmentManager.M();
                    return;
                } else {
                    fragmentManager.g.b();
                    return;
                }
            }
        }
        // This is reached only when no callback has its flag set. A null fallback means the press
        // is dropped.
        Runnable runnable = this.a;
        if (runnable != null) {
            runnable.run();
        }
    }
}
