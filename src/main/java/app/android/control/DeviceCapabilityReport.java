/*
 * Holds the variable parts of a device capability report: safe details, a version list and a
 * protocol list. The capability version and support flags are constants written into toString and
 * mixed into hashCode, and equality depends only on the three stored values.
 */
package app.android.control;

import app.util.CommonUtils;

import java.util.List;
import java.util.Map;

/** Device capability report; the fixed capability flags only appear in {@link #toString()} and {@link #hashCode()}. */
public final class DeviceCapabilityReport {
  /**
   * Declared as Object, but the constructor only ever assigns the Map it is given.
   */
  public final Object safeDetails;
  public final List soldaFenVersions;
  public final List qualityAdapterProtocols;

  public DeviceCapabilityReport(Map safeDetails, List soldaFenVersions, List qualityAdapterProtocols) {
    this.safeDetails = safeDetails;
    this.soldaFenVersions = soldaFenVersions;
    this.qualityAdapterProtocols = qualityAdapterProtocols;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof DeviceCapabilityReport)) return false;
    var that = (DeviceCapabilityReport) other;
    if (!this.safeDetails.equals(that.safeDetails)) return false;
    if (!this.soldaFenVersions.equals(that.soldaFenVersions)) return false;
    if (!this.qualityAdapterProtocols.equals(that.qualityAdapterProtocols)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // The constant version 8 and the six flags are folded in the order toString prints them. They
    // produce the same value for every instance, so they shift all hashes equally and never tell
    // two reports apart.
    var h = CommonUtils.hashWithBooleanField(CommonUtils.hashWithBooleanField(CommonUtils.hashWithBooleanField(CommonUtils.hashWithBooleanField(CommonUtils.hashWithBooleanField(CommonUtils.hashWithBooleanField(Integer.hashCode(8) * 31, 31, true), 31, true), 31, false), 31, true), 31, true), 31, true);
    h = (safeDetails.hashCode() + h) * 31;
    h = (soldaFenVersions.hashCode() + h) * 31;
    h = (qualityAdapterProtocols.hashCode() + h) * 31;
    // The last constant term corresponds to the fixed qualityUDPSupported flag.
    return Boolean.hashCode(true) + h;
  }

  @Override
  public final String toString() {
    return "DeviceCapabilityReportDTO(capabilityVersion=8, supportsExactAppRouting=true, supportsPacketTunnel=true, supportsManagedIOS=false, supportsUDP=true, supportsBrowserCapture=true, supportsLocalDNSMap=true, safeDetails=" + this.safeDetails + ", soldaFenVersions=" + this.soldaFenVersions + ", qualityAdapterProtocols=" + this.qualityAdapterProtocols + ", qualityUDPSupported=true)";
  }
}
