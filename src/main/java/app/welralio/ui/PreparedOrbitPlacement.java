/*
 * Value object for a prepared placement, made of an attempt number, an account token, a session id
 * and a gateway region. equals compares all four fields, and hashCode mixes all four, so instances
 * can serve as map keys or be compared for changes.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class PreparedOrbitPlacement {
    public final int attempt;
    public final AccountOperationToken account;
    public final String sessionId;
    public final GatewayRegionOption region;

    public PreparedOrbitPlacement(int attempt, AccountOperationToken account, String sessionId, GatewayRegionOption region) {
        this.attempt = attempt;
        this.account = account;
        this.sessionId = sessionId;
        this.region = region;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreparedOrbitPlacement)) {
            return false;
        }
        PreparedOrbitPlacement preparedOrbitPlacement = (PreparedOrbitPlacement) other;
        if (this.attempt != preparedOrbitPlacement.attempt) {
            return false;
        }
        // The account may be null; areEqual treats two nulls as equal.
        if (!Intrinsics.areEqual(this.account, preparedOrbitPlacement.account)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sessionId, preparedOrbitPlacement.sessionId)) {
            return false;
        }
        return Intrinsics.areEqual(this.region, preparedOrbitPlacement.region);
    }

    @Override
    public final int hashCode() {
        // The hash starts at attempt*31; for example, attempt 2 gives 62. The account hash, or 0
        // for a null account, is added next, and that sum is multiplied by 31 before addHash folds
        // in the sessionId.
        int result = Integer.hashCode(this.attempt) * 31;
        AccountOperationToken accountOperationToken = this.account;
        int partial = CommonUtils.addHash((result + (accountOperationToken == null ? 0 : accountOperationToken.hashCode())) * 31, 31, this.sessionId);
        // The region hash is added last and dereferences region, so hashing needs a non-null
        // region.
        return this.region.hashCode() + partial;
    }

    @Override
    public final String toString() {
        return "PreparedOrbitPlacement(attempt=" + this.attempt + ", account=" + this.account + ", sessionID=" + this.sessionId + ", region=" + this.region + ")";
    }
}
