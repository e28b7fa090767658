/*
 * Groups fifteen constructor values into one value object: a token, a socket path, the client
 * UUID, a SoldaFenContract, session, credential, gateway and region strings, two epochs, two
 * content hashes, the outer transport and the network type. regionCode and services are extra
 * final fields that hold the same references as regionName and contract, so they can never differ
 * from them. equals, hashCode and toString work over the fifteen constructor fields only.
 */
package app.soldafen;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class SoldaFenTransportContext {
    public final String token;
    public final String socketPath;
    public final UUID clientId;
    public final SoldaFenContract contract;
    public final String vpnSessionId;
    public final int sessionGeneration;
    public final String credentialId;
    public final String gatewayId;
    public final String regionName;
    public final int placementEpoch;
    public final String manifestContentHash;
    public final String routingContractHash;
    public final String outerTransport;
    public final int networkEpoch;
    public final String networkType;
    /** Other names the check page reads: regionCode = regionName, services = contract. */
    public final String regionCode;
    public final SoldaFenContract services;

    /**
     * No argument is checked here; nulls pass the constructor and equals, but hashCode below
     * dereferences four of the fields.
     */
    public SoldaFenTransportContext(String token, String socketPath, UUID clientId, SoldaFenContract contract, String vpnSessionId, int sessionGeneration, String credentialId, String gatewayId, String regionName, int placementEpoch, String manifestContentHash, String routingContractHash, String outerTransport, int networkEpoch, String networkType) {
        super();
        this.token = token;
        this.socketPath = socketPath;
        this.clientId = clientId;
        this.contract = contract;
        this.vpnSessionId = vpnSessionId;
        this.sessionGeneration = sessionGeneration;
        this.credentialId = credentialId;
        this.gatewayId = gatewayId;
        this.regionName = regionName;
        this.placementEpoch = placementEpoch;
        this.manifestContentHash = manifestContentHash;
        this.routingContractHash = routingContractHash;
        this.outerTransport = outerTransport;
        this.networkEpoch = networkEpoch;
        this.networkType = networkType;
        this.regionCode = regionName;
        this.services = contract;
    }

    @Override
    public boolean equals(Object other) {
        // Field-by-field equality over the fifteen constructor values; the two aliases are left
        // out, since they always match regionName and contract.
        return this == other || other instanceof SoldaFenTransportContext && Intrinsics.areEqual(this.token, ((SoldaFenTransportContext)other).token) && Intrinsics.areEqual(this.socketPath, ((SoldaFenTransportContext)other).socketPath) && Intrinsics.areEqual(this.clientId, ((SoldaFenTransportContext)other).clientId) && Intrinsics.areEqual(this.contract, ((SoldaFenTransportContext)other).contract) && Intrinsics.areEqual(this.vpnSessionId, ((SoldaFenTransportContext)other).vpnSessionId) && this.sessionGeneration == ((SoldaFenTransportContext)other).sessionGeneration && Intrinsics.areEqual(this.credentialId, ((SoldaFenTransportContext)other).credentialId) && Intrinsics.areEqual(this.gatewayId, ((SoldaFenTransportContext)other).gatewayId) && Intrinsics.areEqual(this.regionName, ((SoldaFenTransportContext)other).regionName) && this.placementEpoch == ((SoldaFenTransportContext)other).placementEpoch && Intrinsics.areEqual(this.manifestContentHash, ((SoldaFenTransportContext)other).manifestContentHash) && Intrinsics.areEqual(this.routingContractHash, ((SoldaFenTransportContext)other).routingContractHash) && Intrinsics.areEqual(this.outerTransport, ((SoldaFenTransportContext)other).outerTransport) && this.networkEpoch == ((SoldaFenTransportContext)other).networkEpoch && Intrinsics.areEqual(this.networkType, ((SoldaFenTransportContext)other).networkType);
    }

    @Override
    public int hashCode() {
        // Folds the fields in constructor order with multiplier 0x1F. token, clientId, contract
        // and networkType are hashed with their own hashCode, so a null in any of them throws
        // NullPointerException. The other strings go through CommonUtils.hashWithString and the
        // three ints through hashCombineWithInt, and networkType's hash is added last without a
        // further multiply.
        return this.networkType.hashCode() + CommonUtils.hashCombineWithInt(this.networkEpoch, CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashCombineWithInt(this.placementEpoch, CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashCombineWithInt(this.sessionGeneration, CommonUtils.hashWithString((this.contract.hashCode() + (this.clientId.hashCode() + CommonUtils.hashWithString(this.token.hashCode() * 0x1F, 0x1F, this.socketPath)) * 0x1F) * 0x1F, 0x1F, this.vpnSessionId), 0x1F), 0x1F, this.credentialId), 0x1F, this.gatewayId), 0x1F, this.regionName), 0x1F), 0x1F, this.manifestContentHash), 0x1F, this.routingContractHash), 0x1F, this.outerTransport), 0x1F);
    }

    @Override
    public String toString() {
        // Lists the fifteen constructor fields in declaration order and leaves out the two
        // aliases.
        return "SoldaFenTransportContext(token=" + this.token + ", socketPath=" + this.socketPath + ", clientId=" + this.clientId + ", contract=" + this.contract + ", vpnSessionId=" + this.vpnSessionId + ", sessionGeneration=" + this.sessionGeneration + ", credentialId=" + this.credentialId + ", gatewayId=" + this.gatewayId + ", regionName=" + this.regionName + ", placementEpoch=" + this.placementEpoch + ", manifestContentHash=" + this.manifestContentHash + ", routingContractHash=" + this.routingContractHash + ", outerTransport=" + this.outerTransport + ", networkEpoch=" + this.networkEpoch + ", networkType=" + this.networkType + ')';
    }
}
