/*
 * Kotlin function reference to Int.plus whose invoke adds two Numbers as ints; AddBiFunction uses
 * it to increment counts.
 */
package app.soldafen;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** Function reference to integer addition. */
public final class PlusOperation extends FunctionReferenceImpl implements Function2 {
    public static final PlusOperation PLUS = new PlusOperation(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public PlusOperation(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // intValue truncates non-Integer inputs and the sum wraps on overflow, e.g.
        // Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
        return Integer.valueOf(((Number) arg0).intValue() + ((Number) arg1).intValue());
    }
}
