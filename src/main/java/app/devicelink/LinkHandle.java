/*
 * Account callback value that carries a handle. Equality and hash use only the handle, and
 * toString prints "Handle" without it.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class LinkHandle implements AccountCallback {
    public final String handle;

    public LinkHandle(String handle) {
        this.handle = handle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkHandle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.handle, ((LinkHandle) obj).handle)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null handle makes hashCode throw.
        return this.handle.hashCode();
    }

    @Override
    public final String toString() {
        return "Handle";
    }
}
