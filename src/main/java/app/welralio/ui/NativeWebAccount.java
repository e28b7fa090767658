/*
 * Immutable value pairing an AccountOperationToken with a user ID string, with value-based
 * equality, hashing and a readable string form built from both fields.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class NativeWebAccount {
    public final AccountOperationToken operation;
    public final String userID;

    public NativeWebAccount(AccountOperationToken accountOperationToken, String string) {
        this.operation = accountOperationToken;
        this.userID = string;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof NativeWebAccount)) {
            return false;
        }
        NativeWebAccount other = (NativeWebAccount)object;
        if (!Intrinsics.areEqual(this.operation, other.operation)) {
            return false;
        }
        return Intrinsics.areEqual(this.userID, other.userID);
    }

    public final int hashCode() {
        // Both fields are dereferenced here, so hashing requires non-null values, while equals
        // compares nulls through Intrinsics.areEqual without failing.
        return this.operation.hashCode() * 31 + this.userID.hashCode();
    }

    public final String toString() {
        return "NativeWebAccount(operation=" + this.operation + ", userID=" + this.userID + ")";
    }
}
