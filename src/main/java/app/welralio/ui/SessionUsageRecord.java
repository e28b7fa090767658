/*
 * Immutable record of one VPN session's traffic and timing: session id, bytes up, down and total,
 * duration in seconds, start and end text, and gateway id. Equality, hashing and the string form
 * cover all eight fields in declaration order. The session id is required, while the time and
 * gateway fields may be null.
 */
package app.welralio.ui;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class SessionUsageRecord {

    public final String vpnSessionID;
    public final long bytesUp;
    public final long bytesDown;
    public final long bytesTotal;
    public final long durationSeconds;
    public final String startedAt;
    public final String endedAt;
    public final String gatewayID;

    /**
     * Only vpnSessionID is checked for null. The value of bytesTotal is stored as passed, and
     * nothing here checks it against bytesUp plus bytesDown.
     */
    public SessionUsageRecord(String vpnSessionID, long bytesUp, long bytesDown, long bytesTotal, long durationSeconds, String startedAt, String endedAt, String gatewayID) {
        Intrinsics.checkNotNullParameter(vpnSessionID, "vpnSessionID");
        this.vpnSessionID = vpnSessionID;
        this.bytesUp = bytesUp;
        this.bytesDown = bytesDown;
        this.bytesTotal = bytesTotal;
        this.durationSeconds = durationSeconds;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.gatewayID = gatewayID;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionUsageRecord)) {
            return false;
        }
        SessionUsageRecord sessionUsageRecord = (SessionUsageRecord) obj;
        // The long fields are compared by value, and the strings use areEqual, so matching nulls
        // in startedAt, endedAt or gatewayID count as equal.
        return Intrinsics.areEqual(this.vpnSessionID, sessionUsageRecord.vpnSessionID) && this.bytesUp == sessionUsageRecord.bytesUp && this.bytesDown == sessionUsageRecord.bytesDown && this.bytesTotal == sessionUsageRecord.bytesTotal && this.durationSeconds == sessionUsageRecord.durationSeconds && Intrinsics.areEqual(this.startedAt, sessionUsageRecord.startedAt) && Intrinsics.areEqual(this.endedAt, sessionUsageRecord.endedAt) && Intrinsics.areEqual(this.gatewayID, sessionUsageRecord.gatewayID);
    }

    @Override
    public final int hashCode() {
        // The session id seeds the hash with a multiplier of 31. The four long fields are folded
        // in through CommonUtils.hashLong, and each nullable string adds 0 when it is null.
        int i = this.vpnSessionID.hashCode() * 31;
        int i1 = CommonUtils.hashLong(this.bytesUp, i, 31);
        int i2 = CommonUtils.hashLong(this.bytesDown, i1, 31);
        int i3 = CommonUtils.hashLong(this.bytesTotal, i2, 31);
        int i4 = CommonUtils.hashLong(this.durationSeconds, i3, 31);
        String str = this.startedAt;
        int iHashCode2 = (i4 + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.endedAt;
        int iHashCode3 = (iHashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.gatewayID;
        return iHashCode3 + (str3 != null ? str3.hashCode() : 0);
    }

    @Override
    public final String toString() {
        String str = this.vpnSessionID;
        long j = this.bytesUp;
        long j2 = this.bytesDown;
        long j3 = this.bytesTotal;
        long j4 = this.durationSeconds;
        String str2 = this.startedAt;
        String str3 = this.endedAt;
        String str4 = this.gatewayID;
        StringBuilder sb = new StringBuilder("SessionUsageRecord(vpnSessionID=");
        sb.append(str);
        sb.append(", bytesUp=");
        sb.append(j);
        sb.append(", bytesDown=");
        sb.append(j2);
        sb.append(", bytesTotal=");
        sb.append(j3);
        sb.append(", durationSeconds=");
        sb.append(j4);
        sb.append(", startedAt=");
        sb.append(str2);
        sb.append(", endedAt=");
        sb.append(str3);
        sb.append(", gatewayID=");
        // The gatewayID value and the closing parenthesis are handed to CommonUtils.appendTwo to
        // finish the text, and a null gatewayID is passed through unchanged.
        return CommonUtils.appendTwo(sb, str4, ")");
    }
}
