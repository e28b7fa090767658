/*
 * Immutable description of a gateway region offered for selection. It holds identifiers, a display
 * name, location fields, total and healthy node counts, and optional region and country codes.
 * equals, hashCode and toString cover all eight fields. In hashing, city, regionCode and
 * countryCode are treated as nullable, while regionId is hashed directly.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class GatewayRegionOption {
    public final int healthyNodeCount;
    public final int nodeCount;
    public final String regionId;
    public final String displayName;
    public final String country;
    public final String city;
    public final String regionCode;
    public final String countryCode;

    /**
     * No argument is null-checked here. regionId must still be non-null, because hashCode calls
     * its hashCode directly.
     */
    public GatewayRegionOption(String regionId, String displayName, String country, String city, int nodeCount, int healthyNodeCount, String regionCode, String countryCode) {
        this.regionId = regionId;
        this.displayName = displayName;
        this.country = country;
        this.city = city;
        this.nodeCount = nodeCount;
        this.healthyNodeCount = healthyNodeCount;
        this.regionCode = regionCode;
        this.countryCode = countryCode;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GatewayRegionOption)) {
            return false;
        }
        GatewayRegionOption gatewayRegionOption = (GatewayRegionOption) other;
        // Every string field is compared with null-tolerant Intrinsics.areEqual, so two options
        // that both have a null city or null codes can still be equal.
        return Intrinsics.areEqual(this.regionId, gatewayRegionOption.regionId) && Intrinsics.areEqual(this.displayName, gatewayRegionOption.displayName) && Intrinsics.areEqual(this.country, gatewayRegionOption.country) && Intrinsics.areEqual(this.city, gatewayRegionOption.city) && this.nodeCount == gatewayRegionOption.nodeCount && this.healthyNodeCount == gatewayRegionOption.healthyNodeCount && Intrinsics.areEqual(this.regionCode, gatewayRegionOption.regionCode) && Intrinsics.areEqual(this.countryCode, gatewayRegionOption.countryCode);
    }

    @Override
    public final int hashCode() {
        int nameHash = CommonUtils.hashWithString(CommonUtils.hashWithString(this.regionId.hashCode() * 31, 31, this.displayName), 31, this.country);
        String cityValue = this.city;
        // A null city contributes 0. For example, with city null this step is (nameHash + 0) * 31.
        int cityHash = (nameHash + (cityValue == null ? 0 : cityValue.hashCode())) * 31;
        // The node count is mixed in first, then the healthy node count, each through the 31-based
        // helper.
        int countHash = CommonUtils.hashCombineWithInt(this.healthyNodeCount, CommonUtils.hashCombineWithInt(this.nodeCount, cityHash, 31), 31);
        String str = this.regionCode;
        int regionHash = (countHash + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.countryCode;
        // countryCode is added last with no trailing multiply, and a null code again contributes
        // 0.
        return regionHash + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The text form labels the regionId field as regionID.
        StringBuilder sb = new StringBuilder("GatewayRegionOption(regionID=");
        sb.append(this.regionId);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", country=");
        sb.append(this.country);
        sb.append(", city=");
        sb.append(this.city);
        sb.append(", nodeCount=");
        sb.append(this.nodeCount);
        sb.append(", healthyNodeCount=");
        sb.append(this.healthyNodeCount);
        sb.append(", regionCode=");
        sb.append(this.regionCode);
        sb.append(", countryCode=");
        return CommonUtils.appendTwo(sb, this.countryCode, ")");
    }
}
