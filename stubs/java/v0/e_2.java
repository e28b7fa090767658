// Stand-in for R8's name of a merged class (no library has it as such): a holder of two values,
// which the app's pending web login reads, and a static helper that runs a task on an executor.
package v0;

import java.util.concurrent.Executor;

public final class e_2 {
    public Object f;
    public Object g;

    /** Runs task on executor. */
    public static void f(Executor executor, Runnable task) {
        executor.execute(task);
    }

    /** Runs a Kotlin function task on executor (its result is dropped). */
    public static void f(Executor executor, kotlin.jvm.functions.Function0 task) {
        executor.execute(task::invoke);
    }
}
