/*
 * Immutable value bundling a runtime key, a response string and a scope list, compared and hashed
 * by all three; GatewayFailureRecorder keeps one in its static cachedProof field.
 */
package app.android.control;

import java.util.List;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class RoutingProof {
    public final String response;
    public final String runtimeKey;
    public final List scope;

    /**
     * Only runtimeKey is checked for null here; response and scope are stored as given.
     */
    public RoutingProof(String runtimeKey, String response, List scope) {
        Intrinsics.checkNotNullParameter(runtimeKey, "runtimeKey");
        this.scope = scope;
        this.runtimeKey = runtimeKey;
        this.response = response;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoutingProof)) {
            return false;
        }
        RoutingProof routingProof = (RoutingProof) obj;
        if (!Intrinsics.areEqual(this.scope, routingProof.scope) || !Intrinsics.areEqual(this.runtimeKey, routingProof.runtimeKey) || !Intrinsics.areEqual(this.response, routingProof.response)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Adds the response hash to CommonUtils.hashWithString over 31 times the scope hash and
        // the runtime key.
        return this.response.hashCode() + CommonUtils.hashWithString(this.scope.hashCode() * 31, 31, this.runtimeKey);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Proof(scope=");
        sb.append(this.scope);
        sb.append(", runtimeKey=");
        sb.append(this.runtimeKey);
        sb.append(", response=");
        // Produces text of the form Proof(scope=..., runtimeKey=..., response=...).
        return CommonUtils.appendTwo(sb, this.response, ")");
    }
}
