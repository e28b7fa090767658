/*
 * Quality-test policy attached to a tunnel's transport context: policy and registry identifiers,
 * revisions and expiry, the endpoint set digest, the permitted test kinds and the endpoint list.
 * findEndpoint and isTestPermitted answer the lookups SoldaFenClient2 makes when starting a run
 * and validating a lease. equals and hashCode cover all nine constructor values.
 */
package app.soldafen;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class SoldaFenContract {
    /**
     * Holds SoldaFenEndpoint items; lookups cast each element, so an element of another type
     * throws ClassCastException.
     */
    public final ArrayList endpoints;
    public final String endpointSetDigest;
    public final String endpointSetId;
    public final String policyId;
    public final int policyRevision;
    /**
     * Test kind names, matched with contains.
     */
    public final ArrayList permittedTests;
    public final String qualityPolicyHash;
    public final long registryExpiresAtMs;
    public final int registryRevision;
    /** The endpoints under the name the check page reads. */
    public final ArrayList hosts;

    public SoldaFenContract(String policyId, int policyRevision, String endpointSetId, String endpointSetDigest, ArrayList permittedTests, String qualityPolicyHash, int registryRevision, long registryExpiresAtMs, ArrayList endpoints) {
        // Only qualityPolicyHash is checked here, but equals and hashCode call methods on
        // policyId, endpointSetId, endpointSetDigest, permittedTests and endpoints, so those must
        // be non-null as well.
        Intrinsics.checkNotNullParameter(qualityPolicyHash, "qualityPolicyHash");
        this.policyId = policyId;
        this.policyRevision = policyRevision;
        this.endpointSetId = endpointSetId;
        this.endpointSetDigest = endpointSetDigest;
        this.permittedTests = permittedTests;
        this.qualityPolicyHash = qualityPolicyHash;
        this.registryRevision = registryRevision;
        this.registryExpiresAtMs = registryExpiresAtMs;
        this.endpoints = endpoints;
        // hosts and endpoints are the same list object, so a change through either is seen through
        // both.
        this.hosts = endpoints;
    }

    /**
     * Linear scan returning the first endpoint whose endpointId exactly equals endpointID, or
     * null; with duplicate IDs the earlier entry wins.
     */
    public final SoldaFenEndpoint findEndpoint(String endpointID) {
        Object candidate;
        Iterator it = this.endpoints.iterator();
        while (true) {
            if (it.hasNext()) {
                candidate = it.next();
                if (((SoldaFenEndpoint) candidate).endpointId.equals(endpointID)) {
                    break;
                }
            } else {
                candidate = null;
                break;
            }
        }
        return (SoldaFenEndpoint) candidate;
    }

    /** isTestPermitted under the name the check page calls. */
    public final boolean supports(String testKind) {
        return isTestPermitted(testKind);
    }

    public final boolean isTestPermitted(String testKind) {
        // A kind missing from permittedTests is refused outright; any listed kind other than media
        // is allowed without looking at endpoints.
        if (this.permittedTests.contains(testKind)) {
            if (testKind.equals("media")) {
                // Media tests need at least one endpoint that speaks the paced HTTPS protocol.
                ArrayList endpointList = this.endpoints;
                if (endpointList.isEmpty()) {
                    return false;
                }
                Iterator it = endpointList.iterator();
                while (it.hasNext()) {
                    if (((SoldaFenEndpoint) it.next()).protocols.contains("https_paced_v1")) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof SoldaFenContract) {
            SoldaFenContract soldaFenContract = (SoldaFenContract) other;
            // ArrayList equality is order-sensitive, so the same endpoints or tests in another
            // order make two contracts unequal.
            if (this.policyId.equals(soldaFenContract.policyId) && this.policyRevision == soldaFenContract.policyRevision && this.endpointSetId.equals(soldaFenContract.endpointSetId) && this.endpointSetDigest.equals(soldaFenContract.endpointSetDigest) && this.permittedTests.equals(soldaFenContract.permittedTests) && Intrinsics.areEqual(this.qualityPolicyHash, soldaFenContract.qualityPolicyHash) && this.registryRevision == soldaFenContract.registryRevision && this.registryExpiresAtMs == soldaFenContract.registryExpiresAtMs && this.endpoints.equals(soldaFenContract.endpoints)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Combines the same nine fields that equals compares, with multiplier 31, so equal
        // contracts produce equal hashes.
        return this.endpoints.hashCode() + CommonUtils.hashWithLong(this.registryExpiresAtMs, CommonUtils.hashCombineWithInt(this.registryRevision, CommonUtils.hashWithString((this.permittedTests.hashCode() + CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashCombineWithInt(this.policyRevision, this.policyId.hashCode() * 31, 31), 31, this.endpointSetId), 31, this.endpointSetDigest)) * 31, 31, this.qualityPolicyHash), 31), 31);
    }

    public final String toString() {
        return "SoldaFenContract(policyId=" + this.policyId + ", policyRevision=" + this.policyRevision + ", endpointSetId=" + this.endpointSetId + ", endpointSetDigest=" + this.endpointSetDigest + ", permittedTests=" + this.permittedTests + ", qualityPolicyHash=" + this.qualityPolicyHash + ", registryRevision=" + this.registryRevision + ", registryExpiresAtMs=" + this.registryExpiresAtMs + ", endpoints=" + this.endpoints + ")";
    }
}
