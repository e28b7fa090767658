/*
 * Exposes System.nanoTime as a shared zero-argument function that returns a boxed Long; the value
 * is for measuring elapsed intervals, not wall-clock time.
 */
package app.android.control;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** {@code () -> Long} over {@link System#nanoTime()}. */
public final class NanoTimeClock extends FunctionReferenceImpl implements Function0 {
  public static final NanoTimeClock INSTANCE = new NanoTimeClock(0, System.class, "nanoTime", "nanoTime()J", 0);

  public NanoTimeClock(int arity, Class<?> owner, String name, String signature, int flags) { super(arity, owner, name, signature, flags); }

  @Override
  public final Object invoke() { return System.nanoTime(); }
}
