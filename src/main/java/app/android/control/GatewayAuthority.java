/*
 * Records where a connection was placed: gateway, region, pool and selection ids, three integer
 * versions and an optional path object. Alias fields repeat the ids under alternate names and are
 * ignored by equality, hashing and toString.
 */
package app.android.control;

import app.util.CommonUtils;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class GatewayAuthority {
  public final String gatewayID;
  public final String regionID;
  public final String poolID;
  /**
   * The three versions are plain ints and are compared by value in equals.
   */
  public final int placementEpoch;
  public final int runtimeConfigVersion;
  public final int policyVersion;
  public final String selectionID;
  public final JSONObject path;
  // The same ids under the names the connect workflow reads.
  public final String gatewayId;
  public final String regionId;
  public final String poolId;
  public final String selectionId;

  /**
   * Nothing is checked here, but hashCode calls gatewayID, regionID and selectionID directly, so
   * they are expected non-null; poolID and path may be null.
   */
  public GatewayAuthority(String gatewayID, String regionID, String poolID, int placementEpoch, int runtimeConfigVersion, int policyVersion, String selectionID, JSONObject path) {
    this.gatewayID = gatewayID;
    this.regionID = regionID;
    this.poolID = poolID;
    this.placementEpoch = placementEpoch;
    this.runtimeConfigVersion = runtimeConfigVersion;
    this.policyVersion = policyVersion;
    this.selectionID = selectionID;
    this.path = path;
    this.gatewayId = gatewayID;
    this.regionId = regionID;
    this.poolId = poolID;
    this.selectionId = selectionID;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof GatewayAuthority)) return false;
    GatewayAuthority that = (GatewayAuthority) other;
    if (!Intrinsics.areEqual(this.gatewayID, that.gatewayID)) return false;
    if (!Intrinsics.areEqual(this.regionID, that.regionID)) return false;
    if (!Intrinsics.areEqual(this.poolID, that.poolID)) return false;
    if (!(this.placementEpoch == that.placementEpoch)) return false;
    if (!(this.runtimeConfigVersion == that.runtimeConfigVersion)) return false;
    if (!(this.policyVersion == that.policyVersion)) return false;
    if (!Intrinsics.areEqual(this.selectionID, that.selectionID)) return false;
    // org.json's JSONObject does not override equals, so paths match only when both are the same
    // object or both are null. Identical JSON held in two separate objects makes the authorities
    // unequal.
    if (!Intrinsics.areEqual(this.path, that.path)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    int h = gatewayID.hashCode();
    h = h * 31 + regionID.hashCode();
    h = h * 31 + ((poolID == null) ? 0 : poolID.hashCode());
    // After the pool term, the three versions are mixed in through CommonUtils.hashCombineWithInt
    // with multiplier 31.
    h = CommonUtils.hashCombineWithInt(placementEpoch, h * 31, 31);
    h = CommonUtils.hashCombineWithInt(runtimeConfigVersion, h, 31);
    h = CommonUtils.hashCombineWithInt(policyVersion, h, 31);
    h = h + selectionID.hashCode();
    h = h * 31 + ((path == null) ? 0 : path.hashCode());
    return h;
  }

  @Override
  public final String toString() {
    return "GatewayAuthority(gatewayID=" + this.gatewayID + ", regionID=" + this.regionID + ", poolID=" + this.poolID + ", placementEpoch=" + this.placementEpoch + ", runtimeConfigVersion=" + this.runtimeConfigVersion + ", policyVersion=" + this.policyVersion + ", selectionID=" + this.selectionID + ", path=" + this.path + ")";
  }
}
