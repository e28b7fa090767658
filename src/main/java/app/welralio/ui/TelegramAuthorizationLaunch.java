/*
 * Immutable record of one authorization launch attempt: token, nonce, intent, signup origin,
 * expiry in epoch milliseconds, and the tenant, client and redirect values. withExpiresAtEpochMs
 * makes a copy that differs only in expiry. equals, hashCode and toString cover all eight fields.
 */
package app.welralio.ui;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class TelegramAuthorizationLaunch {
    public final String attemptToken;
    public final String nonce;
    public final String intent;
    public final boolean fromSignup;
    public final long expiresAtEpochMs;
    /**
     * hashCode dereferences attemptToken and redirectURI directly, so those two must be non-null;
     * tenantID is null-checked there and adds 0 when null.
     */
    public final String tenantID;
    public final String clientID;
    public final String redirectURI;

    public TelegramAuthorizationLaunch(String attemptToken, String nonce, String intent, boolean fromSignup, long expiresAtEpochMs, String tenantID, String clientID, String redirectURI) {
        this.attemptToken = attemptToken;
        this.nonce = nonce;
        this.intent = intent;
        this.fromSignup = fromSignup;
        this.expiresAtEpochMs = expiresAtEpochMs;
        this.tenantID = tenantID;
        this.clientID = clientID;
        this.redirectURI = redirectURI;
    }

    /**
     * Every other field, including fromSignup and tenantID, is carried over unchanged. Example: a
     * copy with a new expiry equals the original in all fields but expiresAtEpochMs.
     */
    public static TelegramAuthorizationLaunch withExpiresAtEpochMs(TelegramAuthorizationLaunch launch, long expiresAtEpochMs) {
        String attemptToken = launch.attemptToken;
        String nonce = launch.nonce;
        String intent = launch.intent;
        String clientID = launch.clientID;
        String redirectURI = launch.redirectURI;
        return new TelegramAuthorizationLaunch(attemptToken, nonce, intent, launch.fromSignup, expiresAtEpochMs, launch.tenantID, clientID, redirectURI);
    }

    /**
     * Compares the fields in declaration order; Intrinsics.areEqual lets two null strings compare
     * equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TelegramAuthorizationLaunch)) {
            return false;
        }
        TelegramAuthorizationLaunch launch = (TelegramAuthorizationLaunch) other;
        String attemptToken = launch.attemptToken;
        if (!Intrinsics.areEqual(this.attemptToken, attemptToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.nonce, launch.nonce)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.intent, launch.intent)) {
            return false;
        }
        if (this.fromSignup != launch.fromSignup) {
            return false;
        }
        if (this.expiresAtEpochMs != launch.expiresAtEpochMs) {
            return false;
        }
        String str = this.tenantID;
        if (!Intrinsics.areEqual(str, launch.tenantID)) {
            return false;
        }
        String str2 = this.clientID;
        if (!Intrinsics.areEqual(str2, launch.clientID)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.redirectURI, launch.redirectURI)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Mixing order is attemptToken, nonce, intent, fromSignup, expiry, tenantID, then
        // clientID, with redirectURI added last without a multiply. A new field must go both here
        // and in equals.
        int hashcode = this.attemptToken.hashCode() * 31;
        String str = this.nonce;
        int hashcode2 = CommonUtils.hashWithBoolean(CommonUtils.hashWithString(CommonUtils.hashWithString(hashcode, 31, str), 31, this.intent), 31, this.fromSignup);
        int hashcode3 = CommonUtils.hashWithLong(this.expiresAtEpochMs, hashcode2, 31);
        String str2 = this.tenantID;
        return this.redirectURI.hashCode() + CommonUtils.hashWithString((hashcode3 + (str2 == null ? 0 : str2.hashCode())) * 31, 31, this.clientID);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TelegramAuthorizationLaunch(attemptToken=");
        sb.append(this.attemptToken);
        sb.append(", nonce=");
        sb.append(this.nonce);
        sb.append(", intent=");
        sb.append(this.intent);
        sb.append(", fromSignup=");
        sb.append(this.fromSignup);
        sb.append(", expiresAtEpochMs=");
        sb.append(this.expiresAtEpochMs);
        sb.append(", tenantID=");
        sb.append(this.tenantID);
        sb.append(", clientID=");
        sb.append(this.clientID);
        sb.append(", redirectURI=");
        return CommonUtils.appendTwo(sb, this.redirectURI, ")");
    }
}
