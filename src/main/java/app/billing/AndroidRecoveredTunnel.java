/*
 * Immutable pair of a connect workflow result and the tunnel config it belongs to, with
 * field-based equality, hashing and text.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;
import app.android.control.AndroidConnectWorkflowResult;

import org.json.JSONObject;

public final class AndroidRecoveredTunnel {
    public final AndroidConnectWorkflowResult result;
    public final JSONObject tunnelConfig;

    public AndroidRecoveredTunnel(AndroidConnectWorkflowResult result, JSONObject tunnelConfig) {
        this.result = result;
        this.tunnelConfig = tunnelConfig;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AndroidRecoveredTunnel)) return false;
        AndroidRecoveredTunnel other = (AndroidRecoveredTunnel) obj;
        // areEqual tolerates nulls, but org.json's JSONObject does not override equals, so two
        // configs match only when they are the same object.
        return Intrinsics.areEqual(this.result, other.result) &&
               Intrinsics.areEqual(this.tunnelConfig, other.tunnelConfig);
    }

    public final int hashCode() {
        // Computed as result*31 + tunnelConfig. Both fields are dereferenced, so a null field
        // throws.
        return this.tunnelConfig.hashCode() + this.result.hashCode() * 31;
    }

    public final String toString() {
        AndroidConnectWorkflowResult r = this.result;
        JSONObject t = this.tunnelConfig;
        StringBuilder sb = new StringBuilder();
        sb.append("AndroidRecoveredTunnel(result=");
        sb.append(r);
        sb.append(", tunnelConfig=");
        sb.append(t);
        sb.append(")");
        return sb.toString();
    }
}
