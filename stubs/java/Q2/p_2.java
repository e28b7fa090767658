// Stand-in for R8's lambda group Q2.p_2, which no library has: each kind is written by its call
// shape (4 and 5 turn one byte into two hex digits, 12 is a log callback that drops its text).
package Q2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class p_2 implements Function1 {
    public final int kind;

    public p_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        if (kind == 12) {
            return Unit.INSTANCE;
        }
        return String.format("%02x", (Byte) value);
    }
}
