// Stand-in for R8's name of androidx.core.content.res.ResourcesCompat's per-thread TypedValue, which androidx.core keeps private (its font load is called on androidx.core directly).
package r;

import android.util.TypedValue;

public final class e_2 {

    /** ResourcesCompat's per-thread TypedValue, which the callers touch before loading a font. */
    public static final ThreadLocal<TypedValue> a_3 = new ThreadLocal<>();

    private e_2() {
    }
}
