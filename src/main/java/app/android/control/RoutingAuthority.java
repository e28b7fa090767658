/*
 * Records the identity and routing terms bound to one VPN session: the session, tenant, user and
 * device IDs, profile reference, route mode, traffic scope, rule version, several content and
 * contract hashes, a contract token and a generation counter. It is an immutable value whose
 * equals and hashCode cover all fourteen constructor values. The manifestDigest alias is excluded,
 * but it always equals manifestContentHash.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class RoutingAuthority {
    public final String deviceId;
    public final String manifestContentHash;
    public final String profileRef;
    public final String profileRefType;
    public final String ruleVersion;
    public final String routeMode;
    public final String routingContractHash;
    public final String routingContractToken;
    /**
     * The only numeric field. equals compares it with ==, and hashCode adds it at the end of the
     * chain.
     */
    public final int sessionGeneration;
    public final String sessionBindingHash;
    public final String tenantId;
    public final String trafficScope;
    public final String userId;
    public final String vpnSessionId;
    /** manifestContentHash under the name the credential check reads. */
    public final String manifestDigest;

    public RoutingAuthority(String vpnSessionId, String tenantId, String userId, String deviceId,
                            String profileRefType, String profileRef, String routeMode, String trafficScope,
                            String ruleVersion, String manifestContentHash, String routingContractHash,
                            String sessionBindingHash, String routingContractToken, int sessionGeneration) {
        // deviceId is the only parameter checked here. A null deviceId is rejected before any
        // field is set.
        Intrinsics.checkNotNullParameter(deviceId, "deviceID");
        this.vpnSessionId = vpnSessionId;
        this.tenantId = tenantId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.profileRefType = profileRefType;
        this.profileRef = profileRef;
        this.routeMode = routeMode;
        this.trafficScope = trafficScope;
        this.ruleVersion = ruleVersion;
        this.manifestContentHash = manifestContentHash;
        this.routingContractHash = routingContractHash;
        this.sessionBindingHash = sessionBindingHash;
        this.routingContractToken = routingContractToken;
        this.sessionGeneration = sessionGeneration;
        this.manifestDigest = manifestContentHash;
    }

    /**
     * The String fields go through null-safe Intrinsics.areEqual, so two authorities with the same
     * null fields still compare equal.
     */
    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RoutingAuthority)) return false;
        RoutingAuthority rhs = (RoutingAuthority) other;
        if (!Intrinsics.areEqual(vpnSessionId, rhs.vpnSessionId)) return false;
        if (!Intrinsics.areEqual(tenantId, rhs.tenantId)) return false;
        if (!Intrinsics.areEqual(userId, rhs.userId)) return false;
        if (!Intrinsics.areEqual(deviceId, rhs.deviceId)) return false;
        if (!Intrinsics.areEqual(profileRefType, rhs.profileRefType)) return false;
        if (!Intrinsics.areEqual(profileRef, rhs.profileRef)) return false;
        if (!Intrinsics.areEqual(routeMode, rhs.routeMode)) return false;
        if (!Intrinsics.areEqual(trafficScope, rhs.trafficScope)) return false;
        if (!Intrinsics.areEqual(ruleVersion, rhs.ruleVersion)) return false;
        if (!Intrinsics.areEqual(manifestContentHash, rhs.manifestContentHash)) return false;
        if (!Intrinsics.areEqual(routingContractHash, rhs.routingContractHash)) return false;
        if (!Intrinsics.areEqual(sessionBindingHash, rhs.sessionBindingHash)) return false;
        if (!Intrinsics.areEqual(routingContractToken, rhs.routingContractToken)) return false;
        return sessionGeneration == rhs.sessionGeneration;
    }

    @Override public int hashCode() {
        // Starts from vpnSessionId.hashCode() with no null guard, so hashing needs vpnSessionId to
        // be non-null. The remaining strings are folded in constructor order, and
        // sessionGeneration's hash is added last without a further multiply.
        return Integer.hashCode(sessionGeneration)
                + CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(vpnSessionId.hashCode() * 31, 31, tenantId), 31, userId), 31, deviceId), 31, profileRefType), 31, profileRef), 31, routeMode), 31, trafficScope), 31, ruleVersion), 31, manifestContentHash), 31, routingContractHash), 31, sessionBindingHash), 31, routingContractToken);
    }

    @Override public String toString() {
        // Prints routingContractToken and every hash in full.
        return "RoutingAuthority(vpnSessionID=" + vpnSessionId
                + ", tenantID=" + tenantId
                + ", userID=" + userId
                + ", deviceID=" + deviceId
                + ", profileRefType=" + profileRefType
                + ", profileRef=" + profileRef
                + ", routeMode=" + routeMode
                + ", trafficScope=" + trafficScope
                + ", ruleVersion=" + ruleVersion
                + ", manifestContentHash=" + manifestContentHash
                + ", routingContractHash=" + routingContractHash
                + ", sessionBindingHash=" + sessionBindingHash
                + ", routingContractToken=" + routingContractToken
                + ", sessionGeneration=" + sessionGeneration
                + ")";
    }
}
