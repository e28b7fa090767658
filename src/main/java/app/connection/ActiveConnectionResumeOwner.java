/*
 * A value type for the tenant, user and auth epoch that a resume record belongs to. Equality
 * compares all three fields, and ActiveConnectionRepository uses it to decide whether a save still
 * matches the stored identity.
 */
package app.connection;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveConnectionResumeOwner {
    public final String authEpoch;
    public final String tenantId;
    public final String userId;

    /**
     * Only authEpoch is checked for null here.
     */
    public ActiveConnectionResumeOwner(String tenantId, String userId, String authEpoch) {
        Intrinsics.checkNotNullParameter(authEpoch, "authEpoch");
        this.tenantId = tenantId;
        this.userId = userId;
        this.authEpoch = authEpoch;
    }

    public final JSONObject toJson() throws JSONException {
        // Writes the three fields under the keys tenant_id, user_id and auth_epoch.
        JSONObject put = new JSONObject().put("tenant_id", this.tenantId).put("user_id", this.userId).put("auth_epoch", this.authEpoch);
        Intrinsics.checkNotNullExpressionValue(put, "put(...)");
        return put;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActiveConnectionResumeOwner)) {
            return false;
        }
        ActiveConnectionResumeOwner activeConnectionResumeOwner = (ActiveConnectionResumeOwner) obj;
        // Compares tenantId, then userId, then authEpoch, and stops at the first field that
        // differs.
        return !Intrinsics.areEqual(this.tenantId, activeConnectionResumeOwner.tenantId) ? false : !Intrinsics.areEqual(this.userId, activeConnectionResumeOwner.userId) ? false : Intrinsics.areEqual(this.authEpoch, activeConnectionResumeOwner.authEpoch);
    }

    public int hashCode() {
        // Combines the fields as ((tenant * 31) + user) * 31 + epoch, matching the fields used by
        // equals.
        return (((this.tenantId.hashCode() * 31) + this.userId.hashCode()) * 31) + this.authEpoch.hashCode();
    }

    public String toString() {
        return "AndroidActiveConnectionResumeOwner(tenantID=" + this.tenantId + ", userID=" + this.userId + ", authEpoch=" + this.authEpoch + ')';
    }
}
