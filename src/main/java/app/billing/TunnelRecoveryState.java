/*
 * Holder with final fields for the session, device identity and entitlement that readRecoveryState
 * rebuilds from storage, with value equality over all three.
 */
package app.billing;

import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSnapshot;
import kotlin.jvm.internal.Intrinsics;

public final class TunnelRecoveryState {
    public final AuthSession auth;
    public final DeviceIdentity device;
    public final EntitlementSnapshot entitlement;

    public TunnelRecoveryState(AuthSession authSession, DeviceIdentity deviceIdentity, EntitlementSnapshot entitlementSnapshot) {
        this.auth = authSession;
        this.device = deviceIdentity;
        this.entitlement = entitlementSnapshot;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TunnelRecoveryState)) {
            return false;
        }
        TunnelRecoveryState tunnelRecoveryState = (TunnelRecoveryState) obj;
        // Two states are equal only when all three parts are equal under null-safe comparison.
        return Intrinsics.areEqual(this.auth, tunnelRecoveryState.auth) && Intrinsics.areEqual(this.device, tunnelRecoveryState.device) && Intrinsics.areEqual(this.entitlement, tunnelRecoveryState.entitlement);
    }

    @Override
    public final int hashCode() {
        // Combines the three hashes with the usual 31 multiplier, so equal states hash alike as
        // equals requires.
        return (((this.auth.hashCode() * 31) + this.device.hashCode()) * 31) + this.entitlement.hashCode();
    }

    @Override
    public final String toString() {
        // The printed label is AndroidTunnelRecoveryState, which differs from the class name.
        return "AndroidTunnelRecoveryState(auth=" + this.auth + ", device=" + this.device + ", entitlement=" + this.entitlement + ')';
    }
}
