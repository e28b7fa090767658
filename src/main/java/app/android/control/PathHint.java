/*
 * The value that PathOutcomeStore.hintFor returns: an optional preferred path ID taken from the
 * latest success, and the set of gateway IDs whose outcomes failed. It is compared and hashed as a
 * value.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import java.util.Set;

public final class PathHint {

    public final String preferredPathID;

    /**
     * Must be non-null, because hashCode calls its hashCode directly; hintFor always supplies a
     * set, possibly an empty one.
     */
    public final Set excludedGatewayIDs;

    // The same values under the names the connect workflow reads.
    public final String preferredPathId;
    public final Set excludedGatewayIds;

    public PathHint(String preferredPathID, Set excludedGatewayIDs) {
        this.preferredPathID = preferredPathID;
        this.excludedGatewayIDs = excludedGatewayIDs;
        this.preferredPathId = preferredPathID;
        this.excludedGatewayIds = excludedGatewayIDs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PathHint)) {
            return false;
        }
        // Only the ID-spelled fields are compared. The Id-spelled copies are set from the same
        // constructor arguments, so they always agree.
        PathHint that = (PathHint) other;
        String otherPathId = that.preferredPathID;
        if (!Intrinsics.areEqual(this.preferredPathID, otherPathId)) {
            return false;
        }
        return Intrinsics.areEqual(this.excludedGatewayIDs, that.excludedGatewayIDs);
    }

    @Override
    public final int hashCode() {
        String pathId = this.preferredPathID;
        int pathHash;
        if (pathId == null) {
            pathHash = 0;
        } else {
            pathHash = pathId.hashCode();
        }

        // A null path hashes as 0. For example, a hint with no preferred path and an empty
        // exclusion set hashes to 0*31+0 = 0, since an empty Set hashes to 0.
        return pathHash * 31 + this.excludedGatewayIDs.hashCode();
    }

    @Override
    public final String toString() {
        String pathId = this.preferredPathID;
        Set excluded = this.excludedGatewayIDs;
        StringBuilder builder = new StringBuilder("Hint(preferredPathID=");
        builder.append(pathId);
        builder.append(", excludedGatewayIDs=");
        builder.append(excluded);
        builder.append(")");
        return builder.toString();
    }
}
