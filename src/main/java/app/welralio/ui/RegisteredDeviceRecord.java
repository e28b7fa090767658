/*
 * Value record for one device registered to an account: its id, name, platform and version
 * strings, two status fields, last-seen time and active session. copy builds a new record that
 * keeps every other field, while a bitmask chooses whether name and activeSessionId come from the
 * arguments or from the original; copyWith simply forwards to copy. equals compares all nine
 * fields, and hashCode and toString walk them in constructor order.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

public final class RegisteredDeviceRecord {
    public final String activeSessionId;
    public final String appVersion;
    public final String authorizationStatus;
    public final String id;
    public final String lastSeenAt;
    public final String name;
    public final String osVersion;
    public final String platform;
    public final String status;

    public RegisteredDeviceRecord(String id, String name, String platform, String osVersion, String appVersion, String status, String authorizationStatus, String lastSeenAt, String activeSessionId) {
        // id is the only argument checked for null; the constructor lets every other field be
        // null.
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.name = name;
        this.platform = platform;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.status = status;
        this.authorizationStatus = authorizationStatus;
        this.lastSeenAt = lastSeenAt;
        this.activeSessionId = activeSessionId;
    }

    // Bit 2 keeps the record's name, bit 256 its active session
    public static RegisteredDeviceRecord copy(RegisteredDeviceRecord registeredDeviceRecord, String name, String activeSessionId, int mask) {
        // Example: mask 2 with name "x" and session "s" keeps the old name and takes "s". Mask 258
        // ignores both arguments and returns a record equal to the original. Mask 0 takes both
        // arguments.
        if ((mask & 2) != 0) {
            name = registeredDeviceRecord.name;
        }
        if ((mask & 256) != 0) {
            activeSessionId = registeredDeviceRecord.activeSessionId;
        }
        String id = registeredDeviceRecord.id;
        // These checks run after the mask is applied. A null name argument is therefore fine when
        // bit 2 is set, but the resulting name, from either source, must be non-null or this
        // throws.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        // Only name and activeSessionId can differ; the other seven fields are copied from the
        // original.
        return new RegisteredDeviceRecord(id, name, registeredDeviceRecord.platform, registeredDeviceRecord.osVersion, registeredDeviceRecord.appVersion, registeredDeviceRecord.status, registeredDeviceRecord.authorizationStatus, registeredDeviceRecord.lastSeenAt, activeSessionId);
    }

    /**
     * Same behavior as copy, under a second name.
     */
    public static RegisteredDeviceRecord copyWith(RegisteredDeviceRecord record, String name, String activeSessionId, int mask) {
        return copy(record, name, activeSessionId, mask);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RegisteredDeviceRecord)) {
            return false;
        }
        RegisteredDeviceRecord registeredDeviceRecord = (RegisteredDeviceRecord) obj;
        // Compares all nine fields by value; areEqual treats two nulls as equal.
        return Intrinsics.areEqual(this.id, registeredDeviceRecord.id) && Intrinsics.areEqual(this.name, registeredDeviceRecord.name) && Intrinsics.areEqual(this.platform, registeredDeviceRecord.platform) && Intrinsics.areEqual(this.osVersion, registeredDeviceRecord.osVersion) && Intrinsics.areEqual(this.appVersion, registeredDeviceRecord.appVersion) && Intrinsics.areEqual(this.status, registeredDeviceRecord.status) && Intrinsics.areEqual(this.authorizationStatus, registeredDeviceRecord.authorizationStatus) && Intrinsics.areEqual(this.lastSeenAt, registeredDeviceRecord.lastSeenAt) && Intrinsics.areEqual(this.activeSessionId, registeredDeviceRecord.activeSessionId);
    }

    @Override
    public final int hashCode() {
        // The first six fields are folded through F2.a_2.d calls and the last three inline. A null
        // adds 0, and each running sum except the last is multiplied by 31.
        int hash = F2.a_2.d(F2.a_2.d(F2.a_2.d(F2.a_2.d(F2.a_2.d(this.id.hashCode() * 31, 31, this.name), 31, this.platform), 31, this.osVersion), 31, this.appVersion), 31, this.status);
        String authorizationStatus = this.authorizationStatus;
        int withAuthorization = (hash + (authorizationStatus == null ? 0 : authorizationStatus.hashCode())) * 31;
        String lastSeenAt = this.lastSeenAt;
        int withLastSeen = (withAuthorization + (lastSeenAt == null ? 0 : lastSeenAt.hashCode())) * 31;
        String activeSessionId = this.activeSessionId;
        return withLastSeen + (activeSessionId != null ? activeSessionId.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("RegisteredDeviceRecord(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", platform=");
        sb.append(this.platform);
        sb.append(", osVersion=");
        sb.append(this.osVersion);
        sb.append(", appVersion=");
        sb.append(this.appVersion);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", authorizationStatus=");
        sb.append(this.authorizationStatus);
        sb.append(", lastSeenAt=");
        sb.append(this.lastSeenAt);
        sb.append(", activeSessionID=");
        // The printed label is activeSessionID, while the field is named activeSessionId.
        return F2.a_2.l(sb, this.activeSessionId, ")");
    }
}
