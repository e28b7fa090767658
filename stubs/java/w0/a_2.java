// Stand-in for R8's name of androidx.work.impl.utils.EnqueueRunnable: hands each call on to work-runtime.
package w0;

import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.utils.EnqueueRunnable;

public final class a_2 {

    private a_2() {
    }

    /** EnqueueRunnable.enqueue(continuation). */
    public static void a(WorkContinuationImpl continuation) {
        EnqueueRunnable.enqueue(continuation);
    }
}
