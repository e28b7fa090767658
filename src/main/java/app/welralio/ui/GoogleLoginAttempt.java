/*
 * Immutable triple of token, nonce and client id, compared, hashed and printed by value.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleLoginAttempt {
    public final String clientId;
    public final String nonce;
    public final String token;

    /**
     * The constructor takes token, nonce, clientId, which is the reverse of the field declaration
     * order, so callers must pass arguments in this order.
     */
    public GoogleLoginAttempt(String token, String nonce, String clientId) {
        this.token = token;
        this.nonce = nonce;
        this.clientId = clientId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GoogleLoginAttempt)) {
            return false;
        }
        GoogleLoginAttempt googleLoginAttempt = (GoogleLoginAttempt) obj;
        return Intrinsics.areEqual(this.token, googleLoginAttempt.token) && Intrinsics.areEqual(this.nonce, googleLoginAttempt.nonce) && Intrinsics.areEqual(this.clientId, googleLoginAttempt.clientId);
    }

    @Override
    public final int hashCode() {
        // token and clientId are dereferenced directly here, so they must be non-null for hashing.
        // equals tolerates nulls through areEqual.
        return this.clientId.hashCode() + F2.a_2.d(this.token.hashCode() * 31, 31, this.nonce);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GoogleLoginAttempt(token=");
        sb.append(this.token);
        sb.append(", nonce=");
        sb.append(this.nonce);
        sb.append(", clientID=");
        // The printed label is clientID, while the field is named clientId.
        return F2.a_2.l(sb, this.clientId, ")");
    }
}
