/*
 * Immutable value holding a tenant ID, a user ID, the routing plan and the recovery configuration
 * that RouteSpec.parseSeed builds from a stored intent record. Equality, hashing and the text form
 * each use all four fields, combined in declaration order.
 */
package app.connection;

import app.vpn.VpnAllowedApplicationPlan;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionSeed {
    public final String tenantId;
    public final String userId;
    public final VpnAllowedApplicationPlan plan;
    public final JSONObject recoveryConfig;

    /**
     * Only the two IDs are null-checked; plan and recoveryConfig are stored as given.
     */
    public ConnectionSeed(String tenantID, String userID, VpnAllowedApplicationPlan plan, JSONObject recoveryConfig) {
        Intrinsics.checkNotNullParameter(tenantID, "tenantID");
        Intrinsics.checkNotNullParameter(userID, "userID");
        this.tenantId = tenantID;
        this.userId = userID;
        this.plan = plan;
        this.recoveryConfig = recoveryConfig;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ConnectionSeed)) return false;
            if (!Intrinsics.areEqual(this.tenantId, ((ConnectionSeed)other).tenantId)) return false;
            if (!Intrinsics.areEqual(this.userId, ((ConnectionSeed)other).userId)) return false;
            if (!Intrinsics.areEqual(this.plan, ((ConnectionSeed)other).plan)) return false;
            if (!Intrinsics.areEqual(this.recoveryConfig, ((ConnectionSeed)other).recoveryConfig)) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination in field order: tenant, user, plan, then recovery
        // config.
        int hashCode = (this.tenantId.hashCode() * 31) + this.userId.hashCode();
        hashCode = (hashCode * 31) + this.plan.hashCode();
        return (hashCode * 31) + this.recoveryConfig.hashCode();
    }

    @Override
    public final String toString() {
        // Output has the form AndroidPersistentConnectionSeed(tenantID=..., userID=..., plan=...,
        // recoveryConfig=...).
        StringBuilder sb = new StringBuilder("AndroidPersistentConnectionSeed(tenantID=");
        sb.append(this.tenantId).append(", userID=");
        sb.append(this.userId).append(", plan=");
        sb.append(this.plan).append(", recoveryConfig=");
        sb.append(this.recoveryConfig).append(")");
        return sb.toString();
    }
}
