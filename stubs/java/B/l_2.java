// Stand-in for R8's name of androidx.core.os.HandlerCompat's API 28 part: hands the call on to androidx.core.
package B;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

public final class l_2 {

    private l_2() {
    }

    /** HandlerCompat.createAsync(looper). */
    public static Handler b(Looper looper) {
        return HandlerCompat.createAsync(looper);
    }
}
