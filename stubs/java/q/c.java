// Stand-in for R8's name of androidx.core.content.ContextCompat: hands each call on to androidx.core.
package q;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class c {

    private c() {
    }

    /** ContextCompat.checkSelfPermission. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
