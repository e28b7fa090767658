package app.soldafen;

/** Function reference to integer addition. */
public final class PlusOperation extends I2.g_2 implements H2.p_2 {
    public static final PlusOperation PLUS = new PlusOperation(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public PlusOperation(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object f(Object arg0, Object arg1) {
        // Operands are narrowed to int. Integer.MAX_VALUE plus 1 wraps to Integer.MIN_VALUE.
        return Integer.valueOf(((Number) arg0).intValue() + ((Number) arg1).intValue());
    }
}
