/*
 * Holds one broadcast message as an immutable value with field-by-field equality, hashing and text
 * form. broadcastId and sentAt must be non-null, while the other strings may be null. copy builds
 * a changed instance, choosing for each changeable field, through a bitmask, between the given
 * argument and the old value. isUpdate tests the category, and isDirectUpdate also requires an
 * action link.
 */
package app.update;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class PushBroadcastMessage {
    public final String broadcastId;
    public final String category;
    public final String title;
    public final String body;
    public final String sentAt;
    public final String actionUrl;
    public final boolean read;
    public final String tenantID;
    public final String userID;
    public final String awardID;

    public PushBroadcastMessage(String broadcastId, String category, String title, String body, String sentAt, String actionUrl, boolean read, String tenantID, String userID, String awardID) {
        // A null broadcastId or sentAt is rejected here, which lets hashCode call
        // broadcastId.hashCode() without a null check.
        Intrinsics.checkNotNullParameter(broadcastId, "broadcastId");
        Intrinsics.checkNotNullParameter(sentAt, "sentAt");
        this.broadcastId = broadcastId;
        this.category = category;
        this.title = title;
        this.body = body;
        this.sentAt = sentAt;
        this.actionUrl = actionUrl;
        this.read = read;
        this.tenantID = tenantID;
        this.userID = userID;
        this.awardID = awardID;
    }

    /**
     * Passes every argument straight to copy, with the same mask behavior.
     */
    public static PushBroadcastMessage copy$default(PushBroadcastMessage message, String title, String body, String sentAt, boolean read, String tenantID, String userID, String awardID, int mask) {
        return copy(message, title, body, sentAt, read, tenantID, userID, awardID, mask);
    }

    // Each set bit of mask keeps the message's own value instead of the matching argument
    public static PushBroadcastMessage copy(PushBroadcastMessage message, String title, String body, String sentAt, boolean read, String tenantID, String userID, String awardID, int mask) {
        // broadcastId, category and actionUrl always come from message, and the mask never affects
        // them.
        String broadcastId = message.broadcastId;
        String category = message.category;
        // Bits 0x4, 0x8, 0x10, 0x40, 0x80, 0x100 and 0x200 keep title, body, sentAt, read,
        // tenantID, userID and awardID in turn. For example, mask 0x39C keeps everything except
        // read, so only the read argument replaces the old value.
        String newTitle = (mask & 4) != 0 ? message.title : title;
        String newBody = (mask & 8) != 0 ? message.body : body;
        String newSentAt = (mask & 0x10) != 0 ? message.sentAt : sentAt;
        String actionUrl = message.actionUrl;
        boolean newRead = (mask & 0x40) != 0 ? message.read : read;
        String newTenantID = (mask & 0x80) != 0 ? message.tenantID : tenantID;
        String newUserID = (mask & 0x100) != 0 ? message.userID : userID;
        String newAwardID = (mask & 0x200) != 0 ? message.awardID : awardID;
        return new PushBroadcastMessage(broadcastId, category, newTitle, newBody, newSentAt, actionUrl, newRead, newTenantID, newUserID, newAwardID);
    }

    /**
     * Returns the same value as getBroadcastId.
     */
    public final String getId() {
        return this.broadcastId;
    }

    public final String getBroadcastId() {
        return this.broadcastId;
    }

    public final String getActionUrl() {
        return this.actionUrl;
    }

    /**
     * An update that carries its APK link (createBroadcast only accepts safe https ones).
     */
    public final boolean isDirectUpdate() {
        return isUpdate() && this.actionUrl != null;
    }

    public final boolean isUpdate() {
        // Compares exactly with "update", so a null category or one in any other case is not an
        // update.
        return Intrinsics.areEqual(this.category, "update");
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PushBroadcastMessage)) {
            return false;
        }
        PushBroadcastMessage pushBroadcastMessage = (PushBroadcastMessage) other;
        // All ten fields take part, read included, so two copies that differ only in read status
        // are unequal.
        if (!Intrinsics.areEqual(this.broadcastId, pushBroadcastMessage.broadcastId) || !Intrinsics.areEqual(this.category, pushBroadcastMessage.category) || !Intrinsics.areEqual(this.title, pushBroadcastMessage.title) || !Intrinsics.areEqual(this.body, pushBroadcastMessage.body) || !Intrinsics.areEqual(this.sentAt, pushBroadcastMessage.sentAt) || !Intrinsics.areEqual(this.actionUrl, pushBroadcastMessage.actionUrl) || this.read != pushBroadcastMessage.read || !Intrinsics.areEqual(this.tenantID, pushBroadcastMessage.tenantID) || !Intrinsics.areEqual(this.userID, pushBroadcastMessage.userID) || !Intrinsics.areEqual(this.awardID, pushBroadcastMessage.awardID)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Chains the fields into the hash with a multiplier of 31 between them; any null optional
        // field adds 0 before the next multiplication.
        int iHashCode = CommonUtils.hashString(CommonUtils.hashString(CommonUtils.hashString(CommonUtils.hashString(this.broadcastId.hashCode() * 31, 31, this.category), 31, this.title), 31, this.body), 31, this.sentAt);
        String str = this.actionUrl;
        int iHashCode2 = CommonUtils.hashBoolean((iHashCode + (str == null ? 0 : str.hashCode())) * 31, 31, this.read);
        String str2 = this.tenantID;
        int iHashCode3 = (iHashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.userID;
        int iHashCode4 = (iHashCode3 + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = this.awardID;
        return iHashCode4 + (str4 != null ? str4.hashCode() : 0);
    }

    public final String toString() {
        // The builder ends at "awardID=", and appendTwo receives awardID and the closing ")" to
        // complete the text.
        return CommonUtils.appendTwo(new StringBuilder("PushBroadcastMessage(broadcastId=").append(this.broadcastId).append(", category=").append(this.category).append(", title=").append(this.title).append(", body=").append(this.body).append(", sentAt=").append(this.sentAt).append(", actionUrl=").append(this.actionUrl).append(", read=").append(this.read).append(", tenantID=").append(this.tenantID).append(", userID=").append(this.userID).append(", awardID="), this.awardID, ")");
    }
}
