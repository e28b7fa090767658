/*
 * Immutable snapshot of a device link request shown for review. It holds the requesting client and
 * device, the display code, scopes, timing, request IP, key fingerprints and verification
 * counters. equals compares the fourteen constructor values, and toString prints only the class
 * name.
 */
package app.devicelink;

import java.time.Instant;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class DeviceLinkReview {
    public final String browser;
    public final String clientHost;
    public final String clientName;
    public final String deviceName;
    public final String displayCode;
    public final Instant expiresAt;
    public final List kexKeyFingerprints;
    public final String location;
    public final Instant requestedAt;
    public final String requestIp;
    public final List scopes;
    public final String sessionId;
    /**
     * Exposed again as count.
     */
    public final int verificationAttemptCount;
    /**
     * Exposed again as verified.
     */
    public final boolean verifiedChallengeRequired;
    // The same values under the names the state machine and the controller read.
    public final List steps;
    public final boolean verified;
    public final int count;

    public DeviceLinkReview(String sessionId, String location, String browser, String deviceName, String displayCode, List scopes, String clientName, String clientHost, Instant requestedAt, String requestIp, Instant expiresAt, int verificationAttemptCount, boolean verifiedChallengeRequired, List kexKeyFingerprints) {
        // Only deviceName and displayCode are checked for null, so every other reference may
        // arrive null.
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        Intrinsics.checkNotNullParameter(displayCode, "displayCode");
        this.sessionId = sessionId;
        this.location = location;
        this.browser = browser;
        this.deviceName = deviceName;
        this.displayCode = displayCode;
        this.scopes = scopes;
        this.clientName = clientName;
        this.clientHost = clientHost;
        this.requestedAt = requestedAt;
        this.requestIp = requestIp;
        this.expiresAt = expiresAt;
        this.verificationAttemptCount = verificationAttemptCount;
        this.verifiedChallengeRequired = verifiedChallengeRequired;
        this.kexKeyFingerprints = kexKeyFingerprints;
        // steps holds the same list object as kexKeyFingerprints, not a copy, and verified and
        // count copy their primitives. The aliases are therefore always equal to their sources.
        this.steps = kexKeyFingerprints;
        this.verified = verifiedChallengeRequired;
        this.count = verificationAttemptCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceLinkReview)) {
            return false;
        }
        DeviceLinkReview deviceLinkReview = (DeviceLinkReview) obj;
        if (!Intrinsics.areEqual(this.sessionId, deviceLinkReview.sessionId) || !Intrinsics.areEqual(this.location, deviceLinkReview.location) || !Intrinsics.areEqual(this.browser, deviceLinkReview.browser) || !Intrinsics.areEqual(this.deviceName, deviceLinkReview.deviceName) || !Intrinsics.areEqual(this.displayCode, deviceLinkReview.displayCode) || !Intrinsics.areEqual(this.scopes, deviceLinkReview.scopes) || !Intrinsics.areEqual(this.clientName, deviceLinkReview.clientName) || !Intrinsics.areEqual(this.clientHost, deviceLinkReview.clientHost) || !Intrinsics.areEqual(this.requestedAt, deviceLinkReview.requestedAt) || !Intrinsics.areEqual(this.requestIp, deviceLinkReview.requestIp) || !Intrinsics.areEqual(this.expiresAt, deviceLinkReview.expiresAt) || this.verificationAttemptCount != deviceLinkReview.verificationAttemptCount || this.verifiedChallengeRequired != deviceLinkReview.verifiedChallengeRequired || !Intrinsics.areEqual(this.kexKeyFingerprints, deviceLinkReview.kexKeyFingerprints)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // sessionId, scopes, requestedAt, expiresAt and kexKeyFingerprints are dereferenced
        // directly, so hashCode throws if any of them is null. clientHost alone counts as 0 when
        // null.
        int hash = CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(this.sessionId.hashCode() * 31, 31, this.location), 31, this.browser), 31, this.deviceName), 31, this.displayCode);
        return this.kexKeyFingerprints.hashCode() + CommonUtils.hashWithBoolean(CommonUtils.hashCombineWithInt(this.verificationAttemptCount, (this.expiresAt.hashCode() + CommonUtils.hashWithString((this.requestedAt.hashCode() + (CommonUtils.hashWithString((this.scopes.hashCode() + hash) * 31, 31, this.clientName) + (this.clientHost == null ? 0 : this.clientHost.hashCode())) * 31) * 31, 31, this.requestIp)) * 31, 31), 31, this.verifiedChallengeRequired);
    }

    @Override
    public final String toString() {
        return "DeviceLinkReview";
    }
}
