/*
 * Describes this install's identity and authorization: install ID and its hash, an optional device
 * ID, an authorization state with an optional reason, a capability hash and device limits. The
 * constructor fills the alias fields with the same references, so readers see identical values
 * under any of the names. Equality, hashing and toString use only the eight primary fields.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceIdentity {
  public final String installID;
  public final String installIDHash;
  public final String deviceID;
  public final String authorizationState;
  public final String capabilityHash;
  public final String authorizationReason;
  /**
   * Boxed and nullable, like activeDeviceCount, so a missing limit stays distinct from zero.
   */
  public final Integer maxDevices;
  public final Integer activeDeviceCount;
  // Other names callers read: id, installId and appInstanceId = installID; installIdHash =
  // installIDHash; value and token = deviceID (the API client's device id); status =
  // authorizationState.
  public final String id;
  public final String installId;
  public final String appInstanceId;
  public final String installIdHash;
  public final String value;
  public final String token;
  public final String status;

  /**
   * installID, installIDHash and authorizationState must be non-null or construction throws.
   * deviceID, capabilityHash, the reason and both counts may be null, and the aliases then mirror
   * that null.
   */
  public DeviceIdentity(String installID, String installIDHash, String deviceID, String authorizationState, String capabilityHash, String authorizationReason, Integer maxDevices, Integer activeDeviceCount) {
    Intrinsics.checkNotNullParameter(installID, "installID");
    Intrinsics.checkNotNullParameter(installIDHash, "installIDHash");
    Intrinsics.checkNotNullParameter(authorizationState, "authorizationState");
    this.installID = installID;
    this.installIDHash = installIDHash;
    this.deviceID = deviceID;
    this.authorizationState = authorizationState;
    this.capabilityHash = capabilityHash;
    this.authorizationReason = authorizationReason;
    this.maxDevices = maxDevices;
    this.activeDeviceCount = activeDeviceCount;
    this.id = installID;
    this.installId = installID;
    this.appInstanceId = installID;
    this.installIdHash = installIDHash;
    this.value = deviceID;
    this.token = deviceID;
    this.status = authorizationState;
  }

  /**
   * Alias fields are skipped because they are copies of the compared fields and cannot differ.
   */
  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof DeviceIdentity)) return false;
    DeviceIdentity that = (DeviceIdentity) other;
    if (!Intrinsics.areEqual(this.installID, that.installID)) return false;
    if (!Intrinsics.areEqual(this.installIDHash, that.installIDHash)) return false;
    if (!Intrinsics.areEqual(this.deviceID, that.deviceID)) return false;
    if (!Intrinsics.areEqual(this.authorizationState, that.authorizationState)) return false;
    if (!Intrinsics.areEqual(this.capabilityHash, that.capabilityHash)) return false;
    if (!Intrinsics.areEqual(this.authorizationReason, that.authorizationReason)) return false;
    if (!Intrinsics.areEqual(this.maxDevices, that.maxDevices)) return false;
    if (!Intrinsics.areEqual(this.activeDeviceCount, that.activeDeviceCount)) return false;
    return true;
  }

  /**
   * Required fields are hashed directly and each nullable field adds 0 when null, so an identity
   * without a deviceID hashes as if that term were zero.
   */
  @Override
  public final int hashCode() {
    int h = installID.hashCode();
    h = h * 31 + installIDHash.hashCode();
    h = h * 31 + ((deviceID == null) ? 0 : deviceID.hashCode());
    h = h * 31 + authorizationState.hashCode();
    h = h * 31 + ((capabilityHash == null) ? 0 : capabilityHash.hashCode());
    h = h * 31 + ((authorizationReason == null) ? 0 : authorizationReason.hashCode());
    h = h * 31 + ((maxDevices == null) ? 0 : maxDevices.hashCode());
    h = h * 31 + ((activeDeviceCount == null) ? 0 : activeDeviceCount.hashCode());
    return h;
  }

  @Override
  public final String toString() {
    return "DeviceIdentity(installID=" + this.installID + ", installIDHash=" + this.installIDHash + ", deviceID=" + this.deviceID + ", authorizationState=" + this.authorizationState + ", capabilityHash=" + this.capabilityHash + ", authorizationReason=" + this.authorizationReason + ", maxDevices=" + this.maxDevices + ", activeDeviceCount=" + this.activeDeviceCount + ")";
  }
}
