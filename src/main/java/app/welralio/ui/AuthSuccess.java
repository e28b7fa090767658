/*
 * Successful authentication result that carries a single token. Two instances are equal when their
 * tokens are equal.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class AuthSuccess implements AuthResult {
    public final String token;

    public AuthSuccess(String str) {
        this.token = str;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AuthSuccess)) {
            return false;
        }
        AuthSuccess authSuccess = (AuthSuccess) other;
        return Intrinsics.areEqual(this.token, authSuccess.token);
    }

    @Override
    public final int hashCode() {
        // This dereferences token, so hashing needs a non-null token even though equals compares
        // null tokens without failing.
        return this.token.hashCode();
    }

    @Override
    public final String toString() {
        // Prints the token under the label idToken.
        return CommonUtils.concat(new StringBuilder("Success(idToken="), this.token, ")");
    }
}
