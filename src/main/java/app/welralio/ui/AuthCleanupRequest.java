/*
 * Immutable value that pairs a gateway API client with a supplier of the current auth state. Its
 * equality, hashing and text form depend only on these two references.
 */
package app.welralio.ui;

import app.api.GatewayApi;
import app.billing.AuthStateSupplier;

public final class AuthCleanupRequest {
    public final GatewayApi api;
    public final AuthStateSupplier currentAuth;

    public AuthCleanupRequest(GatewayApi gatewayApi, AuthStateSupplier authState) {
        this.api = gatewayApi;
        this.currentAuth = authState;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AuthCleanupRequest)) {
            return false;
        }
        AuthCleanupRequest authCleanupRequest = (AuthCleanupRequest) other;
        return this.api.equals(authCleanupRequest.api) && this.currentAuth.equals(authCleanupRequest.currentAuth);
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes with multiplier 31, matching the fields equals compares. A null
        // field makes both this method and equals throw NullPointerException.
        return (this.api.hashCode() * 31) + this.currentAuth.hashCode();
    }

    @Override
    public final String toString() {
        return "AuthCleanupAPI(api=" + this.api + ", currentAuth=" + this.currentAuth + ")";
    }
}
