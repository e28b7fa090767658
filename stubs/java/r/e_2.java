// Stand-in for R8's name of androidx.core.content.res.ResourcesCompat: hands each call on to androidx.core.
package r;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

public final class e_2 {

    /** ResourcesCompat's per-thread TypedValue, which the callers touch before loading a font. */
    public static final ThreadLocal<TypedValue> a_3 = new ThreadLocal<>();

    private e_2() {
    }

    /** ResourcesCompat's font load: getCachedFont when only the cache may answer, else getFont. */
    public static Typeface a(Context context, int id, TypedValue value, int style, ResourcesCompat.FontCallback callback,
            boolean cachedOnly) {
        return cachedOnly ? ResourcesCompat.getCachedFont(context, id) : ResourcesCompat.getFont(context, id, value, style, callback);
    }
}
