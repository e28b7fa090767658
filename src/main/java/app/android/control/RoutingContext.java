/*
 * A value that identifies where a routing decision applies, by scope, network and network kind.
 * PathOutcomeStore.hintFor compares it with equals against the first element of each outcome key.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class RoutingContext {

    public final String scope;

    public final String network;

    public final String networkKind;

    public RoutingContext(String scope, String network, String networkKind) {
        this.scope = scope;
        this.network = network;
        this.networkKind = networkKind;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RoutingContext)) {
            return false;
        }
        RoutingContext that = (RoutingContext) other;
        String otherScope = that.scope;
        if (!Intrinsics.areEqual(this.scope, otherScope)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.network, that.network)) {
            return false;
        }
        return Intrinsics.areEqual(this.networkKind, that.networkKind);
    }

    @Override
    public final int hashCode() {
        // scope and networkKind are dereferenced here, so they must be non-null for hashing even
        // though equals tolerates nulls.
        int hash = CommonUtils.hashWithString(this.scope.hashCode() * 31, 31, this.network);
        return this.networkKind.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return CommonUtils.appendTwo(new StringBuilder("Context(scope=").append(this.scope).append(", network=").append(this.network)
                .append(", networkKind="), this.networkKind, ")");
    }
}
