package E1;

import i1.s_2;

import java.util.Arrays;

/**
 * Equality and hash use no per-instance state. e is the shared instance.
 */
public final class a_2 implements g1.b_2 {

    public static final a_2 e = new a_2();

    @Override
    public final boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        if(!(o instanceof a_2)) {
            return false;
        }
        ((a_2)o).getClass();
        return s_2.i(null, null) && s_2.i(null, null) && s_2.i(null, null) && s_2.i(null, null) && s_2.i(null, null);
    }

    @Override
    public final int hashCode() {
        // The hash is built only from constants, so every instance has the same one.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
