/*
 * Immutable holder of a long value, an int length and an unknown flag, with equals, hashCode and
 * toString over all three fields. The constructor takes length first: Vint(2, 5, false) has length
 * 2 and value 5 and equals another Vint(2, 5, false), but not Vint(1, 5, false).
 */
package app.billing;

import app.util.CommonUtils;

public final class Vint {

    public final long value;

    public final int length;

    public final boolean unknown;

    public Vint(int length, long value, boolean unknown) {
        this.value = value;
        this.length = length;
        this.unknown = unknown;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Vint)) return false;
        Vint that = (Vint) other;

        if (this.value != that.value) return false;
        if (this.length != that.length) return false;
        return this.unknown == that.unknown;
    }

    @Override
    public int hashCode() {
        // The hash starts from the value's hash times 31, folds in length through
        // CommonUtils.hashStep, then adds the flag's hash; it uses the same fields as equals.
        int result = Long.hashCode(value) * 31;
        result = CommonUtils.hashStep(length, result, 31);
        return Boolean.hashCode(unknown) + result;
    }

    @Override
    public String toString() {
        // The text lists value before length, the reverse of the constructor's argument order.
        return "Vint(value=" + value + ", length=" + length + ", unknown=" + unknown + ")";
    }
}
