/*
 * Immutable value pairing a list of addresses with a UDP port, compared and hashed by both.
 */
package app.billing;

import java.util.ArrayList;

public final class Endpoint {
    public final ArrayList addresses;
    public final int udpPort;

    public Endpoint(ArrayList addresses, int udpPort) {
        this.addresses = addresses;
        this.udpPort = udpPort;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Endpoint)) return false;
        Endpoint other = (Endpoint) obj;
        // List equality is element by element and depends on order, per ArrayList.equals.
        return this.addresses.equals(other.addresses) && this.udpPort == other.udpPort;
    }

    public final int hashCode() {
        // Computed as addresses*31 + port, so an address list hashing to 2 with port 443 gives
        // 2*31+443 = 505.
        return Integer.hashCode(this.udpPort) + this.addresses.hashCode() * 31;
    }

    public final String toString() {
        return "Endpoint(addresses=" + this.addresses + ", udpPort=" + this.udpPort + ")";
    }
}
