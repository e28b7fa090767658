/*
 * Immutable value describing a started reauthentication for a linking device: its session id,
 * device name and expiry instant, and a redirect URL and note that may be null.
 */
package app.devicelink;

import java.time.Instant;

import app.support.HashCodes;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceLinkReauthStart {
    public final String deviceName;
    public final Instant expiresAt;
    public final String note;
    public final String redirectUrl;
    public final String sessionId;

    public DeviceLinkReauthStart(String str, String str2, Instant instant, String str3, String str4) {
        this.sessionId = str;
        this.deviceName = str2;
        this.expiresAt = instant;
        this.redirectUrl = str3;
        this.note = str4;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceLinkReauthStart)) {
            return false;
        }
        DeviceLinkReauthStart deviceLinkReauthStart = (DeviceLinkReauthStart) obj;
        // Two instances are equal when all five fields are equal, with a null matching only a
        // null.
        return Intrinsics.areEqual(this.sessionId, deviceLinkReauthStart.sessionId) && Intrinsics.areEqual(this.deviceName, deviceLinkReauthStart.deviceName) && Intrinsics.areEqual(this.expiresAt, deviceLinkReauthStart.expiresAt) && Intrinsics.areEqual(this.redirectUrl, deviceLinkReauthStart.redirectUrl) && Intrinsics.areEqual(this.note, deviceLinkReauthStart.note);
    }

    public final int hashCode() {
        // Mixes the fields with the multiplier 31. A null redirectUrl or note adds 0, while
        // sessionId and expiresAt are dereferenced directly and must be set.
        int hashCode = HashCodes.combine(this.sessionId.hashCode() * 31, 31, this.deviceName);
        int hashCode2 = (this.expiresAt.hashCode() + hashCode) * 31;
        String str2 = this.redirectUrl;
        int iHashCode = (hashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.note;
        return iHashCode + (str3 != null ? str3.hashCode() : 0);
    }

    public final String toString() {
        // Returns only the type name, so logging an instance shows no field values.
        return "DeviceLinkReauthStart";
    }
}
