/*
 * Account callback value that carries a code. Equality and hash use only the code, and toString
 * prints "Code" without it.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class LinkCode implements AccountCallback {
    public final String code;

    public LinkCode(String code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.code, ((LinkCode) obj).code)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null code makes hashCode throw.
        return this.code.hashCode();
    }

    @Override
    public final String toString() {
        return "Code";
    }
}
