/*
 * An immutable pair of a VPN session id and an entitlement version, compared by value, so two
 * references are equal only when both fields match.
 */
package app.connection;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveTunnelReference {
    public final int entitlementVersion;
    public final String vpnSessionId;

    public ActiveTunnelReference(int entitlementVersion, String vpnSessionId) {
        this.vpnSessionId = vpnSessionId;
        this.entitlementVersion = entitlementVersion;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActiveTunnelReference)) {
            return false;
        }
        ActiveTunnelReference activeTunnelReference = (ActiveTunnelReference) obj;
        return !Intrinsics.areEqual(this.vpnSessionId, activeTunnelReference.vpnSessionId) ? false : this.entitlementVersion == activeTunnelReference.entitlementVersion;
    }

    public int hashCode() {
        // Example: version 2 with session id "a" gives 2 + 97 * 31 = 3009.
        return Integer.hashCode(this.entitlementVersion) + (this.vpnSessionId.hashCode() * 31);
    }

    public String toString() {
        return "AndroidActiveTunnelReference(vpnSessionID=" + this.vpnSessionId + ", entitlementVersion=" + this.entitlementVersion + ')';
    }
}
