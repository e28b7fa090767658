/*
 * Value identifying a tunnel path by token, network epoch, session generation and credential ID,
 * with equality over all four fields, so two instances match only when every part of the path is
 * the same.
 */
package app.soldafen;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class MeasuredPath {
    public final String credentialId;
    public final int networkEpoch;
    public final int sessionGeneration;
    public final String token;

    public MeasuredPath(int networkEpoch, int sessionGeneration, String token, String credentialId) {
        // token must be non-null; it is checked here and hashed directly in hashCode.
        Intrinsics.checkNotNullParameter(token, "token");
        this.token = token;
        this.networkEpoch = networkEpoch;
        this.sessionGeneration = sessionGeneration;
        this.credentialId = credentialId;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MeasuredPath)) {
            return false;
        }
        MeasuredPath measuredPath = (MeasuredPath) other;
        // Equal only when all four fields match; areEqual also treats two null credential IDs as
        // equal.
        if (!Intrinsics.areEqual(this.token, measuredPath.token) || this.networkEpoch != measuredPath.networkEpoch || this.sessionGeneration != measuredPath.sessionGeneration || !Intrinsics.areEqual(this.credentialId, measuredPath.credentialId)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the same four fields that equals compares, with multiplier 31, so equal paths
        // produce equal hashes.
        return this.credentialId.hashCode() + CommonUtils.hashCombineWithInt(this.sessionGeneration, CommonUtils.hashCombineWithInt(this.networkEpoch, this.token.hashCode() * 31, 31), 31);
    }

    public final String toString() {
        return "MeasuredPath(token=" + this.token + ", networkEpoch=" + this.networkEpoch + ", sessionGeneration=" + this.sessionGeneration + ", credentialId=" + this.credentialId + ")";
    }
}
