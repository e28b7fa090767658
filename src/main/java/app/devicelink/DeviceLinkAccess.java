/*
 * Immutable key and label pair with value equality; only the label is null-checked at
 * construction.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class DeviceLinkAccess {
    public final String key;
    public final String label;

    public DeviceLinkAccess(String key, String label) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.key = key;
        this.label = label;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeviceLinkAccess)) return false;
        DeviceLinkAccess deviceLinkAccess = (DeviceLinkAccess) obj;
        // Both fields are compared null-safely, key first, the same order hashCode combines them
        // in.
        if (!Intrinsics.areEqual(this.key, deviceLinkAccess.key)) return false;
        return Intrinsics.areEqual(this.label, deviceLinkAccess.label);
    }

    @Override
    public int hashCode() {
        return this.label.hashCode() + (this.key.hashCode() * 31);
    }

    @Override
    public String toString() {
        // Produces text of the form DeviceLinkAccess(key=..., label=...), the helper appending the
        // label and the closing parenthesis.
        return CommonUtils.appendAndClose(new StringBuilder("DeviceLinkAccess(key=").append(this.key).append(", label="), this.label, ")");
    }
}
