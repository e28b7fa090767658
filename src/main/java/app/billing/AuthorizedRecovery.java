/*
 * Pairs a GatewayApi with an AuthStateSupplier as an immutable value, with equality, hashing and
 * the text form all built from these two fields so instances compare by content.
 */
package app.billing;

import app.api.GatewayApi;
import kotlin.jvm.internal.Intrinsics;

public final class AuthorizedRecovery {
    public final GatewayApi api;
    public final AuthStateSupplier currentAuth;

    public AuthorizedRecovery(GatewayApi api, AuthStateSupplier currentAuth) {
        Intrinsics.checkNotNullParameter(api, "api");
        this.api = api;
        this.currentAuth = currentAuth;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AuthorizedRecovery) {
                AuthorizedRecovery authorizedRecovery = (AuthorizedRecovery) obj;
                // Identity returns true at once; otherwise both fields must match, api through a
                // null-tolerant comparison and currentAuth through its own equals.
                if (!Intrinsics.areEqual(this.api, authorizedRecovery.api) || !this.currentAuth.equals(authorizedRecovery.currentAuth)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Folds the two field hashes as 31 * api + currentAuth, so it agrees with the fields
        // equals compares.
        return this.currentAuth.hashCode() + (this.api.hashCode() * 31);
    }

    public String toString() {
        StringBuilder M = new StringBuilder("AuthorizedRecoveryAPI(api=");
        M.append(this.api);
        M.append(", currentAuth=");
        M.append(this.currentAuth);
        M.append(')');
        return M.toString();
    }
}
