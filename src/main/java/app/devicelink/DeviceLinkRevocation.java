/*
 * Immutable revocation status for an auth session: whether auth and admission were revoked, plus
 * the state strings for active flows and cleanup. CleanupState.fromRevocation turns it into a
 * single state.
 */
package app.devicelink;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceLinkRevocation {
    /**
     * CleanupState.fromRevocation treats only the exact string "terminated" as terminated flows.
     */
    public final String activeFlows;
    public final boolean admissionRevoked;
    public final boolean authRevoked;
    public final String authSessionId;
    /**
     * CleanupState.fromRevocation checks this against "pending" before any other field except
     * authRevoked.
     */
    public final String cleanup;

    public DeviceLinkRevocation(String authSessionId, boolean authRevoked, boolean admissionRevoked, String activeFlows, String cleanup) {
        this.authSessionId = authSessionId;
        this.authRevoked = authRevoked;
        this.admissionRevoked = admissionRevoked;
        this.activeFlows = activeFlows;
        this.cleanup = cleanup;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceLinkRevocation)) {
            return false;
        }
        DeviceLinkRevocation deviceLinkRevocation = (DeviceLinkRevocation) obj;
        if (!Intrinsics.areEqual(this.authSessionId, deviceLinkRevocation.authSessionId) || this.authRevoked != deviceLinkRevocation.authRevoked || this.admissionRevoked != deviceLinkRevocation.admissionRevoked || !Intrinsics.areEqual(this.activeFlows, deviceLinkRevocation.activeFlows) || !Intrinsics.areEqual(this.cleanup, deviceLinkRevocation.cleanup)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // cleanup and authSessionId are dereferenced directly, so hashCode throws if either is
        // null.
        return this.cleanup.hashCode() + CommonUtils.hashWithString(CommonUtils.hashWithBoolean(CommonUtils.hashWithBoolean(this.authSessionId.hashCode() * 31, 31, this.authRevoked), 31, this.admissionRevoked), 31, this.activeFlows);
    }

    @Override
    public final String toString() {
        // Unlike the other records here, toString prints every field.
        StringBuilder sb = new StringBuilder("DeviceLinkRevocation(authSessionId=");
        sb.append(this.authSessionId);
        sb.append(", authRevoked=");
        sb.append(this.authRevoked);
        sb.append(", admissionRevoked=");
        sb.append(this.admissionRevoked);
        sb.append(", activeFlows=");
        sb.append(this.activeFlows);
        sb.append(", cleanup=");
        return CommonUtils.appendTwo(sb, this.cleanup, ")");
    }
}
