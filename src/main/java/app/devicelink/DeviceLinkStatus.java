/*
 * Immutable snapshot of a device-link status: five strings and an expiry Instant. Each string is
 * also copied into an alias field. equals, hashCode and toString use only the six constructor
 * values. The aliases always mirror those values, so they never change a comparison.
 */
package app.devicelink;

import java.time.Instant;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceLinkStatus {
    public final String state;

    public final String sessionPhase;

    public final String authSessionId;

    public final String deviceStatus;

    public final String deviceReason;
    /**
     * expiresAt has no alias and may be null. It still takes part in equals and hashCode.
     */
    public final Instant expiresAt;
    // The same values under the names the reducer and the state machine read.
    public final String status;
    public final String substatus;
    public final String phase;
    public final String detail;
    public final String receiptToken;

    public DeviceLinkStatus(String state, String sessionPhase, String authSessionId,
                            String deviceStatus, String deviceReason, Instant expiresAt) {
        this.state = state;
        this.sessionPhase = sessionPhase;
        this.authSessionId = authSessionId;
        this.deviceStatus = deviceStatus;
        this.deviceReason = deviceReason;
        this.expiresAt = expiresAt;
        // The aliases do not follow the field names. phase mirrors deviceStatus, not sessionPhase,
        // and receiptToken mirrors authSessionId.
        this.status = state;
        this.substatus = sessionPhase;
        this.phase = deviceStatus;
        this.detail = deviceReason;
        this.receiptToken = authSessionId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeviceLinkStatus)) return false;
        DeviceLinkStatus that = (DeviceLinkStatus) other;
        // Intrinsics.areEqual treats two nulls as equal, so matching null fields never break
        // equality.
        if (!Intrinsics.areEqual(this.state,
                that.state)) return false;
        if (!Intrinsics.areEqual(this.sessionPhase,
                that.sessionPhase)) return false;
        if (!Intrinsics.areEqual(this.authSessionId,
                that.authSessionId)) return false;
        if (!Intrinsics.areEqual(this.deviceStatus,
                that.deviceStatus)) return false;
        if (!Intrinsics.areEqual(this.deviceReason,
                that.deviceReason)) return false;
        return Intrinsics.areEqual(this.expiresAt,
                that.expiresAt);
    }

    @Override
    public final int hashCode() {
        // state is hashed without a null check, so hashing needs a non-null state even though
        // equals accepts one.
        int result = this.state.hashCode();
        result = result * 31 + (this.sessionPhase == null ? 0
                : this.sessionPhase.hashCode());
        result = result * 31 + (this.authSessionId == null ? 0
                : this.authSessionId.hashCode());
        result = result * 31 + (this.deviceStatus == null ? 0
                : this.deviceStatus.hashCode());
        result = result * 31 + (this.deviceReason == null ? 0
                : this.deviceReason.hashCode());
        result = result * 31 + (this.expiresAt == null ? 0
                : this.expiresAt.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Only the constructor names appear here, not the aliases.
        return "DeviceLinkStatus(state=" + this.state + ", sessionPhase="
                + this.sessionPhase + ", authSessionId=" + this.authSessionId + ", "
                + "deviceStatus=" + this.deviceStatus + ", deviceReason=" + this.deviceReason
                + ", expiresAt=" + this.expiresAt + ")";
    }
}
