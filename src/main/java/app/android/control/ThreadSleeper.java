/*
 * Wraps Thread.sleep as a shared one-argument function that accepts any Number and truncates it to
 * long milliseconds.
 */
package app.android.control;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** {@code Thread.sleep(millis)} as a typed {@code (millis: Long) -> Unit}. */
public final class ThreadSleeper extends FunctionReferenceImpl implements Function1 {
  public static final ThreadSleeper INSTANCE = new ThreadSleeper(1, Thread.class, "sleep", "sleep(J)V", 0);

  public ThreadSleeper(int arity, Class<?> owner, String name, String signature, int flags) { super(arity, owner, name, signature, flags); }

  @Override
  public final Object invoke(Object millis) {
    try {
      // A negative value makes Thread.sleep throw IllegalArgumentException. An interrupt surfaces
      // as InterruptedException, rethrown unchanged with the thread's interrupt flag already
      // cleared.
      Thread.sleep(((Number) millis).longValue());
      return Unit.INSTANCE;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  // Rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T) e;
  }
}
