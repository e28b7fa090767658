/*
 * Immutable value holding a socket path, a client ID and a list of endpoints. Equality, hashing
 * and text are built from all three fields, in that order.
 */
package app.billing;

import java.util.ArrayList;

public final class AndroidQualityInbound {
    public final String socketPath;
    public final String clientId;
    public final ArrayList endpoints;

    public AndroidQualityInbound(String socketPath, String clientId, ArrayList endpoints) {
        this.socketPath = socketPath;
        this.clientId = clientId;
        this.endpoints = endpoints;
    }

    /**
     * Equal only when all three fields are equal. A null field in this object throws, since equals
     * is called on it directly.
     */
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AndroidQualityInbound)) return false;
        AndroidQualityInbound other = (AndroidQualityInbound) obj;
        return this.socketPath.equals(other.socketPath) &&
               this.clientId.equals(other.clientId) &&
               this.endpoints.equals(other.endpoints);
    }

    /**
     * Combines the three hashes as ((socketPath*31)+clientId)*31+endpoints, so hashes 1, 2 and 3
     * give (31+2)*31+3 = 1026.
     */
    public final int hashCode() {
        int h = this.socketPath.hashCode() * 31;
        h = (h + this.clientId.hashCode()) * 31;
        return h + this.endpoints.hashCode();
    }

    public final String toString() {
        String s = this.socketPath;
        String c = this.clientId;
        ArrayList e = this.endpoints;
        StringBuilder sb = new StringBuilder();
        sb.append("AndroidQualityInbound(socketPath=");
        sb.append(s);
        sb.append(", clientId=");
        sb.append(c);
        sb.append(", endpoints=");
        sb.append(e);
        sb.append(")");
        return sb.toString();
    }
}
