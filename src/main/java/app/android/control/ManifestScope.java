/*
 * Bundles a raw manifest JSON with the route manifest, installed-package snapshot and
 * allowed-application plan that go with it, and exposes three of them again under alternate names.
 * Equality and toString use the four primary fields.
 */
package app.android.control;

import app.vpn.AndroidRouteManifest;
import app.vpn.InstalledPackageSnapshot;
import app.vpn.VpnAllowedApplicationPlan;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/** A manifest together with its route manifest, installed-package snapshot and {@link VpnAllowedApplicationPlan}. */
public final class ManifestScope {
  public final JSONObject manifest;
  public final AndroidRouteManifest routeManifest;
  public final InstalledPackageSnapshot installed;
  public final VpnAllowedApplicationPlan plan;
  // The same values under the names the connect workflow reads.
  public final JSONObject rawManifest;
  public final InstalledPackageSnapshot installedPackages;
  public final VpnAllowedApplicationPlan appPlan;

  public ManifestScope(JSONObject manifest, AndroidRouteManifest routeManifest, InstalledPackageSnapshot installed, VpnAllowedApplicationPlan plan) {
    this.manifest = manifest;
    this.routeManifest = routeManifest;
    this.installed = installed;
    this.plan = plan;
    // Aliases share the same references, so they always agree with the primary fields.
    this.rawManifest = manifest;
    this.installedPackages = installed;
    this.appPlan = plan;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ManifestScope)) return false;
    ManifestScope that = (ManifestScope) other;
    // Because org.json's JSONObject compares by identity, two scopes built from separately parsed
    // copies of the same JSON are unequal.
    if (!Intrinsics.areEqual(this.manifest, that.manifest)) return false;
    if (!Intrinsics.areEqual(this.routeManifest, that.routeManifest)) return false;
    if (!Intrinsics.areEqual(this.installed, that.installed)) return false;
    if (!Intrinsics.areEqual(this.plan, that.plan)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    int h = manifest.hashCode();
    h = h * 31 + routeManifest.hashCode();
    // Only the snapshot's packages list contributes to the hash, while equals compares the whole
    // snapshot.
    h = h * 31 + installed.packages.hashCode();
    h = h * 31 + plan.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "ManifestScope(manifest=" + this.manifest + ", routeManifest=" + this.routeManifest + ", installed=" + this.installed + ", plan=" + this.plan + ")";
  }
}
