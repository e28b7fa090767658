/*
 * Value pairing a region ID with an optional display name, with equality, hashing and text output
 * over both fields.
 */
package app.connection;

import kotlin.jvm.internal.Intrinsics;

public final class GatewayRegion {
    public final String regionId;
    public final String regionName;

    public GatewayRegion(String regionId, String regionName) {
        this.regionId = regionId;
        this.regionName = regionName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof GatewayRegion)) return false;
            if (!Intrinsics.areEqual(this.regionId, ((GatewayRegion)other).regionId)) return false;
            if (!Intrinsics.areEqual(this.regionName, ((GatewayRegion)other).regionName)) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.regionId.hashCode() * 31;
        String name = this.regionName;
        // A null name contributes 0, so a region without a name hashes to 31 times its ID hash.
        return hashCode + (name == null ? 0 : name.hashCode());
    }

    @Override
    public final String toString() {
        // Output reads AndroidSuccessfulGatewayRegion(id=..., name=...), with null printed for a
        // missing name.
        StringBuilder sb = new StringBuilder("AndroidSuccessfulGatewayRegion(id=");
        sb.append(this.regionId).append(", name=");
        sb.append(this.regionName).append(")");
        return sb.toString();
    }
}
