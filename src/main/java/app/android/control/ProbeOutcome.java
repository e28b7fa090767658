/*
 * An immutable record of one probe: the gateway and path it used, whether it succeeded, and its
 * time value at. Equality, hashing and the text form cover all four fields. PathOutcomeStore
 * stores these as map values and reads success, pathID and gatewayID to build hints.
 */
package app.android.control;

import app.util.CommonUtils;

public final class ProbeOutcome {

    public final String gatewayID;

    public final String pathID;

    public final boolean success;

    public final long at;

    public ProbeOutcome(String gatewayID, String pathID, boolean success, long at) {
        this.gatewayID = gatewayID;
        this.pathID = pathID;
        this.success = success;
        this.at = at;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ProbeOutcome) {
                ProbeOutcome that = (ProbeOutcome) other;
                String otherGatewayId = that.gatewayID;
                // gatewayID and pathID are dereferenced here and in hashCode, so both must be
                // non-null.
                if (this.gatewayID.equals(otherGatewayId) && this.pathID.equals(that.pathID)) {
                    if (this.success == that.success && this.at == that.at) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Every hashed input is a field that equals compares, so equal outcomes always hash alike.
        int hash = CommonUtils.hashWithBoolean(CommonUtils.hashWithString(this.gatewayID.hashCode() * 31, 31, this.pathID), 31, this.success);
        return Long.hashCode(this.at) + hash;
    }

    @Override
    public final String toString() {
        String gatewayId = this.gatewayID;
        String pathId = this.pathID;
        boolean succeeded = this.success;
        long atMs = this.at;
        StringBuilder builder = new StringBuilder("Outcome(gatewayID=");
        builder.append(gatewayId);
        builder.append(", pathID=");
        builder.append(pathId);
        builder.append(", success=");
        builder.append(succeeded);
        builder.append(", at=");
        builder.append(atMs);
        builder.append(")");
        return builder.toString();
    }
}
