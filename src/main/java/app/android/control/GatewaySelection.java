/*
 * Value object for a chosen region and whether earlier excluded gateways may be retried. Equality
 * and hashing cover both fields, so it can key maps and sets.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;

public final class GatewaySelection {
    public final String regionID;
    public final boolean retryExcludedGateways;

    public GatewaySelection(String regionID, boolean retryExcludedGateways) {
        Intrinsics.checkNotNullParameter(regionID, "regionID");
        this.regionID = regionID;
        this.retryExcludedGateways = retryExcludedGateways;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GatewaySelection)) {
            return false;
        }
        GatewaySelection gatewaySelection = (GatewaySelection) o;
        return Intrinsics.areEqual(this.regionID, gatewaySelection.regionID) && this.retryExcludedGateways == gatewaySelection.retryExcludedGateways;
    }

    @Override
    public final int hashCode() {
        // The hash is the regionID hash times 31, plus Boolean.hashCode, which is 1231 for true
        // and 1237 for false. Equal selections therefore hash alike.
        return Boolean.hashCode(this.retryExcludedGateways) + (this.regionID.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Selection(regionID=" + this.regionID + ", retryExcludedGateways=" + this.retryExcludedGateways + ")";
    }
}
