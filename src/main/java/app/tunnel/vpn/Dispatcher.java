package app.tunnel.vpn;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/**
 * Hands a task to an executor. Function0 tasks are run for their effect; their result is dropped.
 * Also the holder a pending web-link exchange reads its code pair from.
 */
public final class Dispatcher {
    public Object pair;

    public static void submit(Executor executor, Runnable task) {
        executor.execute(task);
    }

    public static void submit(Executor executor, Function0 task) {
        executor.execute(task::invoke);
    }

    public static void execute(Executor executor, Function0 task) {
        executor.execute(task::invoke);
    }

    public static void post(Executor executor, Function0 task) {
        executor.execute(task::invoke);
    }

    /** Runs task on the executor; when the executor refuses it (shut down), onRejected runs instead, here. */
    public static void execute(Executor executor, Function0 onRejected, Function0 task) {
        try {
            executor.execute(task::invoke);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            onRejected.invoke();
        }
    }
}
