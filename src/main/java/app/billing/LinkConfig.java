/*
 * Value type describing a network link: its interface name, its address and route sets, an
 * optional NAT64 prefix, and whether an IPv4 default route exists. It is compared and hashed by
 * all five fields.
 */
package app.billing;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class LinkConfig {
    public final String interfaceName;
    public final Set addresses;
    public final Set routes;
    public final String nat64Prefix;
    public final boolean hasIPv4Default;

    /**
     * interfaceName and nat64Prefix may be null, as equals and hashCode allow. addresses and
     * routes are dereferenced in hashCode, so they must be non-null.
     */
    public LinkConfig(String interfaceName, Set addresses, Set routes, String nat64Prefix, boolean hasIPv4Default) {
        this.interfaceName = interfaceName;
        this.addresses = addresses;
        this.routes = routes;
        this.nat64Prefix = nat64Prefix;
        this.hasIPv4Default = hasIPv4Default;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkConfig)) {
            return false;
        }
        LinkConfig linkConfig = (LinkConfig) obj;
        // The sets compare by contents, so the order in which addresses or routes were added does
        // not affect equality.
        return Intrinsics.areEqual(this.interfaceName, linkConfig.interfaceName) && Intrinsics.areEqual(this.addresses, linkConfig.addresses) && Intrinsics.areEqual(this.routes, linkConfig.routes) && Intrinsics.areEqual(this.nat64Prefix, linkConfig.nat64Prefix) && this.hasIPv4Default == linkConfig.hasIPv4Default;
    }

    /**
     * Follows the usual 31-multiplier chain in field order, with 0 standing in for a null name or
     * prefix. For example, two links that differ only in hasIPv4Default differ only in the final
     * Boolean term.
     */
    public final int hashCode() {
        String name = this.interfaceName;
        int hashCod = (name == null ? 0 : name.hashCode()) * 31;
        int addressesHash = (this.addresses.hashCode() + hashCod) * 31;
        int routesHash = (this.routes.hashCode() + addressesHash) * 31;
        String prefix = this.nat64Prefix;
        return Boolean.hashCode(this.hasIPv4Default) + ((routesHash + (prefix != null ? prefix.hashCode() : 0)) * 31);
    }

    public final String toString() {
        return "Link(interfaceName=" + this.interfaceName + ", addresses=" + this.addresses + ", routes=" + this.routes + ", nat64Prefix=" + this.nat64Prefix + ", hasIPv4Default=" + this.hasIPv4Default + ")";
    }
}
