/*
 * Immutable record of one linked-device sign-in session in thirteen fields: identifiers, client
 * and device descriptions, a phase string, device status and reason, two timestamps and an
 * optional revocation. Equality, hashing and the text form cover every field in declaration order,
 * so two sessions built from the same values compare equal and hash alike. OPEN_STATES is a fixed
 * set of three status strings kept with the record.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;
import java.util.Set;
import kotlin.collections.ArraysKt;

public final class DeviceLinkSession {
    /**
     * Built once when the class loads from three literal strings and shared by all instances.
     */
    public static final Set OPEN_STATES = ArraysKt.toSet(new String[]{"delivery_pending", "acknowledged_unbound", "active_bound"});
    public final String authSessionId;
    public final String signInMethod;
    public final String clientLabel;
    public final String platform;
    public final String formFactor;
    public final String deviceName;
    public final String phase;
    public final String deviceId;
    public final String deviceStatus;
    public final String deviceReason;
    public final String createdAt;
    public final String acknowledgedAt;
    public final DeviceLinkRevocation revocation;

    /**
     * Stores every argument as given, with no null checks.
     */
    public DeviceLinkSession(String authSessionId, String signInMethod, String clientLabel, String platform, String formFactor, String deviceName, String phase, String deviceId, String deviceStatus, String deviceReason, String createdAt, String acknowledgedAt, DeviceLinkRevocation revocation) {
        this.authSessionId = authSessionId;
        this.signInMethod = signInMethod;
        this.clientLabel = clientLabel;
        this.platform = platform;
        this.formFactor = formFactor;
        this.deviceName = deviceName;
        this.phase = phase;
        this.deviceId = deviceId;
        this.deviceStatus = deviceStatus;
        this.deviceReason = deviceReason;
        this.createdAt = createdAt;
        this.acknowledgedAt = acknowledgedAt;
        this.revocation = revocation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeviceLinkSession)) return false;
        DeviceLinkSession deviceLinkSession = (DeviceLinkSession) obj;
        // Each field is compared null-safely in declaration order and the first mismatch returns
        // false; revocation relies on its own equals.
        if (!Intrinsics.areEqual(this.authSessionId, deviceLinkSession.authSessionId)) return false;
        if (!Intrinsics.areEqual(this.signInMethod, deviceLinkSession.signInMethod)) return false;
        if (!Intrinsics.areEqual(this.clientLabel, deviceLinkSession.clientLabel)) return false;
        if (!Intrinsics.areEqual(this.platform, deviceLinkSession.platform)) return false;
        if (!Intrinsics.areEqual(this.formFactor, deviceLinkSession.formFactor)) return false;
        if (!Intrinsics.areEqual(this.deviceName, deviceLinkSession.deviceName)) return false;
        if (!Intrinsics.areEqual(this.phase, deviceLinkSession.phase)) return false;
        if (!Intrinsics.areEqual(this.deviceId, deviceLinkSession.deviceId)) return false;
        if (!Intrinsics.areEqual(this.deviceStatus, deviceLinkSession.deviceStatus)) return false;
        if (!Intrinsics.areEqual(this.deviceReason, deviceLinkSession.deviceReason)) return false;
        if (!Intrinsics.areEqual(this.createdAt, deviceLinkSession.createdAt)) return false;
        if (!Intrinsics.areEqual(this.acknowledgedAt, deviceLinkSession.acknowledgedAt)) return false;
        return Intrinsics.areEqual(this.revocation, deviceLinkSession.revocation);
    }

    @Override
    public int hashCode() {
        // The first five fields start the chain: authSessionId is hashed directly and the next
        // four are passed through the helper with factor 31.
        int hash = CommonUtils.combineHash(CommonUtils.combineHash(CommonUtils.combineHash(CommonUtils.combineHash(this.authSessionId.hashCode() * 31, 31, this.signInMethod), 31, this.clientLabel), 31, this.platform), 31, this.formFactor);
        String deviceName = this.deviceName;
        // From deviceName on, each nullable field adds 0 when null, and the running total is
        // multiplied by 31 before the next field; phase goes through the helper.
        int hashWithPhase = CommonUtils.combineHash((hash + (deviceName == null ? 0 : deviceName.hashCode())) * 31, 31, this.phase);
        String deviceId = this.deviceId;
        int hash2 = (hashWithPhase + (deviceId == null ? 0 : deviceId.hashCode())) * 31;
        String deviceStatus = this.deviceStatus;
        int hash3 = (hash2 + (deviceStatus == null ? 0 : deviceStatus.hashCode())) * 31;
        String deviceReason = this.deviceReason;
        int hash4 = (hash3 + (deviceReason == null ? 0 : deviceReason.hashCode())) * 31;
        String createdAt = this.createdAt;
        int hash5 = (hash4 + (createdAt == null ? 0 : createdAt.hashCode())) * 31;
        String acknowledgedAt = this.acknowledgedAt;
        int hash6 = (hash5 + (acknowledgedAt == null ? 0 : acknowledgedAt.hashCode())) * 31;
        DeviceLinkRevocation revocation = this.revocation;
        // revocation comes last and is added without a final multiply, so the result depends on
        // the order of all thirteen fields.
        return hash6 + (revocation != null ? revocation.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Lists all thirteen fields by name; absent values print as null through string
        // concatenation.
        return "DeviceLinkSession(authSessionId=" + this.authSessionId + ", signInMethod=" + this.signInMethod + ", clientLabel=" + this.clientLabel + ", platform=" + this.platform
                + ", formFactor=" + this.formFactor + ", deviceName=" + this.deviceName + ", phase=" + this.phase + ", deviceId=" + this.deviceId + ", deviceStatus=" + this.deviceStatus
                + ", deviceReason=" + this.deviceReason + ", createdAt=" + this.createdAt + ", acknowledgedAt=" + this.acknowledgedAt + ", revocation=" + this.revocation + ")";
    }
}
