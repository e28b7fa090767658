/*
 * A two-mode comparator chosen by kind: 0 orders strings by Unicode code point, and any other
 * value orders byte arrays by length and then by content. Passing the wrong type for the mode
 * throws ClassCastException.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import java.util.Comparator;

public final class ByteOrStringComparator implements Comparator {
    public final int kind;

    public ByteOrStringComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0: {
                // Strings: compare code point by code point, then by what is left of each
                String lhsStr = (String) a;
                String rhsStr = (String) b;
                int i = 0;
                int j = 0;
                int result = 0;
                // Stops at the first differing code point. String.compareTo compares UTF-16 units,
                // so characters outside the Basic Multilingual Plane can order differently here.
                while (i < lhsStr.length() && j < rhsStr.length() && result == 0) {
                    int lhsCp = Character.codePointAt(lhsStr, i);
                    int rhsCp = Character.codePointAt(rhsStr, j);
                    result = Intrinsics.compare(lhsCp, rhsCp);
                    i += Character.charCount(lhsCp);
                    j += Character.charCount(rhsCp);
                }
                if (result != 0) return result;
                // When one string is a prefix of the other, the shorter one sorts first. For
                // example, "ab" against "abc" ends with i = j = 2, leftovers 0 and 1, and the
                // result is negative.
                return Intrinsics.compare(lhsStr.length() - i, rhsStr.length() - j);
            }
            default: {
                // Byte arrays: shorter first, then the first differing signed byte
                byte[] lhs = (byte[]) a;
                byte[] rhs = (byte[]) b;
                // Length decides before content, so {9} sorts before {1, 2}.
                if (lhs.length != rhs.length) return lhs.length - rhs.length;
                for (int i = 0; i < lhs.length; i++) {
                    byte lb = lhs[i];
                    byte rb = rhs[i];
                    // Bytes are signed, so -1 sorts before 1. The difference of two bytes always
                    // fits in an int, so it cannot overflow.
                    if (lb != rb) return lb - rb;
                }
                return 0;
            }
        }
    }
}
