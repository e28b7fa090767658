/*
 * Describes the tenant a user acts in: tenant ID and type, user ID, role and two optional display
 * names. defaultsMask lets a caller leave the display names out. The constructor also fills alias
 * fields for callers that read other names. equals and hashCode cover only the six core values.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class TenantContext {
    public final String displayName;
    public final String organizationDisplayName;
    public final String role;
    public final String tenantId;
    public final String tenantType;
    public final String userId;
    /** Other names callers read: id = tenantId, name = displayName, authEpoch = userId (sent as user_id). */
    public final String id;
    public final String name;
    public final String authEpoch;

    public TenantContext(int defaultsMask, String tenantId, String tenantType, String userId, String role, String displayName, String organizationDisplayName) {
        // bits 0x10 and 0x20 mark the optional names as left out
        String resolvedDisplayName = (defaultsMask & 0x10) != 0 ? null : displayName;
        // A set bit wins over the passed value. For example, a mask of 0x30 leaves both names null
        // even if strings were given.
        String resolvedOrganizationDisplayName = (defaultsMask & 0x20) != 0 ? null : organizationDisplayName;
        this.tenantId = tenantId;
        this.tenantType = tenantType;
        this.userId = userId;
        this.role = role;
        this.displayName = resolvedDisplayName;
        this.organizationDisplayName = resolvedOrganizationDisplayName;
        this.id = tenantId;
        this.name = resolvedDisplayName;
        this.authEpoch = userId;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TenantContext)) return false;
        TenantContext rhs = (TenantContext) other;
        // Plain equals is used on the first four fields, so they must be non-null. The two display
        // names go through the null-safe check.
        if (!tenantId.equals(rhs.tenantId)) return false;
        if (!tenantType.equals(rhs.tenantType)) return false;
        if (!userId.equals(rhs.userId)) return false;
        if (!role.equals(rhs.role)) return false;
        if (!Intrinsics.areEqual(displayName, rhs.displayName)) return false;
        return Intrinsics.areEqual(organizationDisplayName, rhs.organizationDisplayName);
    }

    @Override public int hashCode() {
        // Absent display names contribute 0, in step with the null-safe comparison in equals.
        int displayNameHashCode = displayName == null ? 0 : displayName.hashCode();
        int organizationDisplayNameHashCode = organizationDisplayName == null ? 0 : organizationDisplayName.hashCode();
        int baseHash = CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(tenantId.hashCode() * 31, 31, tenantType), 31, userId), 31, role);
        int withDisplayName = (baseHash + displayNameHashCode) * 31;
        // trailing factor stands for the always-null token version
        return (withDisplayName + organizationDisplayNameHashCode) * 31;
    }

    @Override public String toString() {
        // Ends with a fixed tokenVersion=null, which is not a field of this class.
        return CommonUtils.appendTwo(new StringBuilder("TenantContext(tenantID=").append(tenantId).append(", tenantType=").append(tenantType).append(", userID=").append(userId).append(", role=").append(role).append(", displayName=").append(displayName).append(", organizationDisplayName="), organizationDisplayName, ", tokenVersion=null)");
    }
}
