package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a generation with a tenant id. Tokens are equal only when both match.
 */
public final class AccountOperationToken {
    public final long generation;
    public final String tenantId;

    public AccountOperationToken(long generation, String tenantId) {
        this.generation = generation;
        this.tenantId = tenantId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AccountOperationToken)) return false;
        AccountOperationToken accountOperationToken = (AccountOperationToken) obj;
        if (generation != accountOperationToken.generation) return false;
        return Intrinsics.areEqual(tenantId, accountOperationToken.tenantId);
    }

    @Override
    public final int hashCode() {
        // tenantId must be non-null here, because hashCode calls a method on it.
        return tenantId.hashCode() + (Long.hashCode(generation) * 31);
    }

    @Override
    public final String toString() {
        return "AccountOperationToken(generation=" + this.generation + ", tenantID=" + this.tenantId + ")";
    }

}
