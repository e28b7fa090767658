/*
 * Immutable value describing why access ended: a reason code, a message for the user and the
 * entitlement version it applies to. Equality and hashing cover all three fields, so two
 * terminations match only when code, message and version all agree.
 */
package app.android.control;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class AccessTermination {
    public final String reasonCode;
    public final String userMessage;
    public final int entitlementVersion;

    /**
     * userMessage must be non-null and is rejected with an exception otherwise; reasonCode is
     * stored without a check.
     */
    public AccessTermination(int entitlementVersion, String reasonCode, String userMessage) {
        Intrinsics.checkNotNullParameter(userMessage, "userMessage");
        this.reasonCode = reasonCode;
        this.userMessage = userMessage;
        this.entitlementVersion = entitlementVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessTermination)) {
            return false;
        }
        AccessTermination accessTermination = (AccessTermination) obj;
        // Intrinsics.areEqual compares the strings with equals while treating two nulls as equal.
        if (!Intrinsics.areEqual(this.reasonCode, accessTermination.reasonCode) || !Intrinsics.areEqual(this.userMessage, accessTermination.userMessage) || this.entitlementVersion != accessTermination.entitlementVersion) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Adds the version's hash to CommonUtils.hashWithString applied to 31 times the
        // reason-code hash and to the message.
        return Integer.hashCode(this.entitlementVersion) + CommonUtils.hashWithString(this.reasonCode.hashCode() * 31, 31, this.userMessage);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidAuthoritativeAccessTermination(reasonCode=");
        sb.append(this.reasonCode);
        sb.append(", userMessage=");
        sb.append(this.userMessage);
        sb.append(", entitlementVersion=");
        sb.append(this.entitlementVersion);
        sb.append(")");
        return sb.toString();
    }
}
