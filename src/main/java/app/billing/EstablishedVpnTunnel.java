/*
 * Immutable pair of an established VPN file descriptor and its list of per-UID bindings, compared
 * by value on both fields.
 */
package app.billing;

import android.os.ParcelFileDescriptor;

import java.util.List;

public final class EstablishedVpnTunnel {
    public final ParcelFileDescriptor descriptor;
    /**
     * Held as Object, but the only assignment is from the constructor's List, so the getter's cast
     * back to List holds.
     */
    public final Object selectiveUidBindings;

    public EstablishedVpnTunnel(ParcelFileDescriptor descriptor2, List list) {
        this.descriptor = descriptor2;
        this.selectiveUidBindings = list;
    }

    public final List getSelectiveUidBindings() {
        return (List) this.selectiveUidBindings;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof EstablishedVpnTunnel) {
                EstablishedVpnTunnel other = (EstablishedVpnTunnel) o;
                // Both fields are dereferenced here and in hashCode, so they must be non-null.
                if (this.descriptor.equals(other.descriptor) && this.selectiveUidBindings.equals(other.selectiveUidBindings)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The usual 31-multiplier combination, consistent with equals because it uses the same two
        // fields.
        int result = this.descriptor.hashCode() * 31;
        return this.selectiveUidBindings.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "EstablishedVpnTunnel(descriptor=" + this.descriptor + ", selectiveUidBindings=" + this.selectiveUidBindings + ")";
    }
}
