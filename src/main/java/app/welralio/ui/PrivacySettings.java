/*
 * Immutable value holding the privacy choices, two string levels and two boolean switches, with
 * equality, hashing and a printable form built from all four fields.
 */
package app.welralio.ui;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class PrivacySettings
{
    public final String telemetryLevel;
    public final String supportSharing;
    public final boolean productMetrics;
    public final boolean routeDiagnostics;
    
    public PrivacySettings(final String telemetryLevel, final String supportSharing, final boolean productMetrics, final boolean routeDiagnostics) {
        this.telemetryLevel = telemetryLevel;
        this.supportSharing = supportSharing;
        this.productMetrics = productMetrics;
        this.routeDiagnostics = routeDiagnostics;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrivacySettings)) {
            return false;
        }
        final PrivacySettings privacySettings = (PrivacySettings)o;
        // Strings are compared with the null-safe Intrinsics.areEqual and booleans directly, so
        // two instances with the same four values are equal.
        return Intrinsics.areEqual(this.telemetryLevel, privacySettings.telemetryLevel) && Intrinsics.areEqual(this.supportSharing, privacySettings.supportSharing) && this.productMetrics == privacySettings.productMetrics && this.routeDiagnostics == privacySettings.routeDiagnostics;
    }
    
    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with multiplier 31, starting from
        // telemetryLevel.hashCode(). That call is direct, so hashing needs telemetryLevel
        // non-null, while equals accepts null.
        return Boolean.hashCode(this.routeDiagnostics) + CommonUtils.hashWithBoolean(CommonUtils.hashWithString(this.telemetryLevel.hashCode() * 31, 31, this.supportSharing), 31, this.productMetrics);
    }
    
    @Override
    public final String toString() {
        // The printed label is AndroidPrivacySettings, not the class name.
        return "AndroidPrivacySettings(telemetryLevel=" + this.telemetryLevel + ", supportSharing=" + this.supportSharing + ", productMetrics=" + this.productMetrics + ", routeDiagnostics=" + this.routeDiagnostics + ")";
    }
}
