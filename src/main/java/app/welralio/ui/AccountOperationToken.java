/*
 * Identifies an account operation by a generation number and a tenant id. Every other field is an
 * alias copied from one of these two, and equality, hashing and toString use only this pair.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class AccountOperationToken {
    public final long generation;
    public final String tenantId;
    /** Other names the callers use for the same two values. */
    public final long sequence, operationId, ownerId;
    public final String tenantID, accountId, accountKey;
    public final long id;
    public final String name, operationKey;

    public AccountOperationToken(long generation, String tenantId) {
        this.generation = generation;
        this.tenantId = tenantId;
        // The aliases are assigned once here, so each one always equals either generation or
        // tenantId.
        this.sequence = this.operationId = this.ownerId = generation;
        this.tenantID = this.accountId = this.accountKey = tenantId;
        this.id = generation;
        this.name = this.operationKey = tenantId;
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
        // tenantId must be non-null here because its hashCode is called directly, while equals
        // compares it null-safely. Tokens that are equal on both values produce the same hash.
        return tenantId.hashCode() + (Long.hashCode(generation) * 31);
    }

    @Override
    public final String toString() {
        return "AccountOperationToken(generation=" + this.generation + ", tenantID=" + this.tenantId + ")";
    }

}
