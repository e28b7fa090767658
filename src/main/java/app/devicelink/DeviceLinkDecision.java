/*
 * Immutable record of a decision on a link session, identified by session, decision and device id
 * and stamped with decidedAt. equals compares all four fields.
 */
package app.devicelink;

import java.time.Instant;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class DeviceLinkDecision {
    public final String decisionId;
    public final Instant decidedAt;
    public final String deviceId;
    public final String sessionId;

    public DeviceLinkDecision(String sessionId, String decisionId, String deviceId, Instant decidedAt) {
        this.sessionId = sessionId;
        this.decisionId = decisionId;
        this.deviceId = deviceId;
        this.decidedAt = decidedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceLinkDecision)) {
            return false;
        }
        DeviceLinkDecision deviceLinkDecision = (DeviceLinkDecision) obj;
        if (!Intrinsics.areEqual(this.sessionId, deviceLinkDecision.sessionId) || !Intrinsics.areEqual(this.decisionId, deviceLinkDecision.decisionId) || !Intrinsics.areEqual(this.deviceId, deviceLinkDecision.deviceId) || !Intrinsics.areEqual(this.decidedAt, deviceLinkDecision.decidedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // sessionId and decidedAt are dereferenced directly, so hashCode throws if either is null.
        return this.decidedAt.hashCode() + CommonUtils.hashWithString(CommonUtils.hashWithString(this.sessionId.hashCode() * 31, 31, this.decisionId), 31, this.deviceId);
    }

    @Override
    public final String toString() {
        // Returns only the class name and never prints the ids.
        return "DeviceLinkDecision";
    }
}
