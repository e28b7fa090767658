package app.soldafen;

import java.util.function.BiFunction;

/** Adds two counts; used when merging map entries. */
public final class AddBiFunction implements BiFunction {
    @Override
    public final Object apply(Object arg0, Object arg1) {
        // Both arguments must be Numbers. The sum wraps on int overflow.
        return (Integer) PlusOperation.PLUS.invoke(arg0, arg1);
    }
}
