/*
 * Captures what an account may do at one point in time: whether sessions and credentials are
 * allowed, profile and device limits, plan status and promotion details. The constructor derives a
 * set of alias fields from those values so different callers can read them under their own names.
 * equals, hashCode and toString cover only the thirteen constructor values. The aliases are left
 * out, but they always follow from those values.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;
import java.util.List;

public final class EntitlementSnapshot {
    public final boolean credentialIssueAllowed;
    public final boolean customProfilesEnabled;
    /**
     * Compared with List.equals, so order and elements both matter. Must be non-null because
     * hashCode dereferences it, and so must gatewayRegions.
     */
    public final List allowedProfiles;
    public final int entitlementVersion;
    public final List gatewayRegions;
    public final int maxCustomProfiles;
    public final int maxDevices;
    public final boolean newSessionsAllowed;
    public final String planName;
    public final String promotionId;
    /** promotionId under the name the payment check compares the link code with. */
    public final String linkCode;
    /**
     * May be null. Both equals and hashCode handle null for this field and for reasonCode,
     * planName and promotionId.
     */
    public final Long promotionValidUntilEpochMs;
    public final String reasonCode;
    public final String status;
    /** New sessions are allowed, under the names the connect and device callers use. */
    public final boolean active;
    public final boolean allowed;
    /** Credentials may be issued: a VPN connection or a new device is possible. */
    public final boolean canConnect;
    public final boolean canUseAndroidVpn;
    public final boolean canAddDevice;
    /** The access comes from an active plan. */
    public final boolean paid;
    public final String blockedReason;
    /** maxDevices under the name the trial card uses. */
    public final int deviceLimit;

    public EntitlementSnapshot(boolean newSessionsAllowed, boolean credentialIssueAllowed,
                               boolean customProfilesEnabled, List allowedProfiles, List gatewayRegions,
                               int entitlementVersion, int maxDevices, int maxCustomProfiles, String status,
                               String reasonCode, String planName, String promotionId, Long promotionValidUntilEpochMs) {
        this.newSessionsAllowed = newSessionsAllowed;
        this.credentialIssueAllowed = credentialIssueAllowed;
        this.customProfilesEnabled = customProfilesEnabled;
        this.allowedProfiles = allowedProfiles;
        this.gatewayRegions = gatewayRegions;
        this.entitlementVersion = entitlementVersion;
        this.maxDevices = maxDevices;
        this.maxCustomProfiles = maxCustomProfiles;
        this.status = status;
        this.reasonCode = reasonCode;
        this.planName = planName;
        this.promotionId = promotionId;
        // Each alias copies its source once. The object is immutable, so the copies never drift
        // apart.
        this.linkCode = promotionId;
        this.promotionValidUntilEpochMs = promotionValidUntilEpochMs;
        this.active = newSessionsAllowed;
        this.allowed = newSessionsAllowed;
        this.canConnect = credentialIssueAllowed;
        this.canUseAndroidVpn = credentialIssueAllowed;
        this.canAddDevice = credentialIssueAllowed;
        // A case-sensitive, null-safe match. Only the exact status "active" sets paid, and a null
        // status gives false.
        this.paid = "active".equals(status);
        this.blockedReason = reasonCode;
        this.deviceLimit = maxDevices;
    }

    /**
     * The comparisons run in constructor order and return at the first mismatch.
     */
    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EntitlementSnapshot)) return false;
        EntitlementSnapshot rhs = (EntitlementSnapshot) other;
        if (newSessionsAllowed != rhs.newSessionsAllowed) return false;
        if (credentialIssueAllowed != rhs.credentialIssueAllowed) return false;
        if (customProfilesEnabled != rhs.customProfilesEnabled) return false;
        if (!Intrinsics.areEqual(allowedProfiles, rhs.allowedProfiles)) return false;
        if (!Intrinsics.areEqual(gatewayRegions, rhs.gatewayRegions)) return false;
        if (entitlementVersion != rhs.entitlementVersion) return false;
        if (maxDevices != rhs.maxDevices) return false;
        if (maxCustomProfiles != rhs.maxCustomProfiles) return false;
        if (!Intrinsics.areEqual(status, rhs.status)) return false;
        if (!Intrinsics.areEqual(reasonCode, rhs.reasonCode)) return false;
        if (!Intrinsics.areEqual(planName, rhs.planName)) return false;
        if (!Intrinsics.areEqual(promotionId, rhs.promotionId)) return false;
        return Intrinsics.areEqual(promotionValidUntilEpochMs, rhs.promotionValidUntilEpochMs);
    }

    @Override public int hashCode() {
        // Starts the chain with the three flags. Each later step folds in one more field through
        // the same multiply-by-31 pattern, so hashes stay consistent with equals.
        int flagsHash = CommonUtils.hashWithBoolean(CommonUtils.hashWithBoolean(Boolean.hashCode(newSessionsAllowed) * 31, 31, credentialIssueAllowed), 31, customProfilesEnabled);
        int profilesHash = (allowedProfiles.hashCode() + flagsHash) * 31;
        int regionsHash = (gatewayRegions.hashCode() + profilesHash) * 31;
        int versionHash = CommonUtils.hashWithInt(entitlementVersion, regionsHash, 31);
        int devicesHash = CommonUtils.hashWithInt(maxDevices, versionHash, 31);
        int statusHash = CommonUtils.hashWithString(CommonUtils.hashWithInt(maxCustomProfiles, devicesHash, 31), 31, status);
        // The nullable fields contribute 0 when absent, matching the null-safe checks in equals.
        int reasonHash = (statusHash + (reasonCode == null ? 0 : reasonCode.hashCode())) * 31;
        int planHash = (reasonHash + (planName == null ? 0 : planName.hashCode())) * 31;
        int promoIdHash = (planHash + (promotionId == null ? 0 : promotionId.hashCode())) * 31;
        Long promoValid = promotionValidUntilEpochMs;
        return promoIdHash + (promoValid != null ? promoValid.hashCode() : 0);
    }

    @Override public String toString() {
        // The promotion field is labelled promotionID here although the field is promotionId.
        return "EntitlementSnapshot(newSessionsAllowed=" + newSessionsAllowed
                + ", credentialIssueAllowed=" + credentialIssueAllowed
                + ", customProfilesEnabled=" + customProfilesEnabled
                + ", allowedProfiles=" + allowedProfiles
                + ", gatewayRegions=" + gatewayRegions
                + ", entitlementVersion=" + entitlementVersion
                + ", maxDevices=" + maxDevices
                + ", maxCustomProfiles=" + maxCustomProfiles
                + ", status=" + status
                + ", reasonCode=" + reasonCode
                + ", planName=" + planName
                + ", promotionID=" + promotionId
                + ", promotionValidUntilEpochMs=" + promotionValidUntilEpochMs
                + ")";
    }
}
