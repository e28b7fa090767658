/*
 * Immutable status record of a message plus an optional session ID, receipt JSON and reason code.
 * It has getters and field-based equality, hashing and text.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class RecoveryStatus {
    public final String message;
    public final String sessionId;
    public final String receiptJson;
    public final String reasonCode;

    public RecoveryStatus(String message, String sessionId, String receiptJson, String reasonCode) {
        // Only message is checked and must be non-null. The other three fields may be null.
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.sessionId = sessionId;
        this.receiptJson = receiptJson;
        this.reasonCode = reasonCode;
    }

    public final String getReasonCode() {
        return this.reasonCode;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecoveryStatus)) {
            return false;
        }
        RecoveryStatus recoveryStatus = (RecoveryStatus) obj;
        // areEqual treats two nulls as equal, so absent optional fields still match.
        return Intrinsics.areEqual(this.message, recoveryStatus.message) && Intrinsics.areEqual(this.sessionId, recoveryStatus.sessionId) && Intrinsics.areEqual(this.receiptJson, recoveryStatus.receiptJson) && Intrinsics.areEqual(this.reasonCode, recoveryStatus.reasonCode);
    }

    public final int hashCode() {
        // Folds the four hashes left to right with multiplier 31, using 0 for a null optional
        // field. Message hash 1 with the rest null gives ((1*31+0)*31+0)*31+0 = 29791.
        int hash = this.message.hashCode() * 31;
        String sessionId = this.sessionId;
        int hashWithSession = (hash + (sessionId == null ? 0 : sessionId.hashCode())) * 31;
        String receiptJson = this.receiptJson;
        return ((hashWithSession + (receiptJson == null ? 0 : receiptJson.hashCode())) * 31) + (this.reasonCode != null ? this.reasonCode.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("RecoveryStatus(message=");
        sb.append(this.message);
        // The labels read sessionID and receiptJSON, which differ in case from the field names.
        sb.append(", sessionID=");
        sb.append(this.sessionId);
        sb.append(", receiptJSON=");
        sb.append(this.receiptJson);
        sb.append(", reasonCode=");
        return CommonUtils.appendTwo(sb, this.reasonCode, ")");
    }

    public final String getReceiptJson() {
        return this.receiptJson;
    }

    public final String getMessage() {
        return this.message;
    }
}
