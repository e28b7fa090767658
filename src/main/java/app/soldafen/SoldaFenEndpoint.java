/*
 * Value holder for one endpoint: id, comparison group, HTTPS origin, TLS name, address list, UDP
 * port and protocol set, with equals, hashCode and toString covering all seven fields.
 */
package app.soldafen;

import java.util.ArrayList;
import java.util.Set;

/** Endpoint compared by path-quality checks, with its addresses, UDP port and protocols. */
public final class SoldaFenEndpoint {
    public final String endpointId, comparisonGroup, httpsOrigin, tlsName;
    public final ArrayList<String> publicAddresses;
    public final int udpPort;
    public final Set<String> protocols;

    /**
     * The list and set are kept as passed, not copied, so later changes to them change equality
     * and hash.
     */
    public SoldaFenEndpoint(String endpointId, String comparisonGroup, String httpsOrigin,
                               String tlsName, ArrayList<String> publicAddresses, int udpPort,
                               Set<String> protocols) {
        this.endpointId = endpointId; this.comparisonGroup = comparisonGroup;
        this.httpsOrigin = httpsOrigin; this.tlsName = tlsName; this.publicAddresses = publicAddresses;
        this.udpPort = udpPort; this.protocols = protocols;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SoldaFenEndpoint)) return false;
        SoldaFenEndpoint that = (SoldaFenEndpoint) other;
        // Fields are dereferenced without null checks, so every string and collection must be
        // non-null; address order matters because list equality is ordered, while set equality
        // ignores protocol order.
        return endpointId.equals(that.endpointId) && comparisonGroup.equals(that.comparisonGroup)
                && httpsOrigin.equals(that.httpsOrigin) && tlsName.equals(that.tlsName)
                && publicAddresses.equals(that.publicAddresses)
                && udpPort == that.udpPort && protocols.equals(that.protocols);
    }

    @Override public int hashCode() {
        // Folds the same seven fields in the same order with multiplier 31, so endpoints equal
        // under equals get equal hashes.
        int result = endpointId.hashCode(); result = 31 * result + comparisonGroup.hashCode();
        result = 31 * result + httpsOrigin.hashCode(); result = 31 * result + tlsName.hashCode();
        result = 31 * result + publicAddresses.hashCode();
        result = 31 * result + Integer.hashCode(udpPort); return 31 * result + protocols.hashCode();
    }

    @Override public String toString() {
        return "SoldaFenEndpoint(endpointId=" + endpointId + ", comparisonGroup=" + comparisonGroup
                + ", httpsOrigin=" + httpsOrigin + ", tlsName=" + tlsName
                + ", publicAddresses=" + publicAddresses + ", udpPort=" + udpPort
                + ", protocols=" + protocols + ")";
    }
}
