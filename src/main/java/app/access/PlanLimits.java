/*
 * Immutable limits of a plan: an optional device cap, a traffic limit, whether custom profiles are
 * enabled with their maximum count, and a built-in profile count. deviceLimit is a second field
 * always set to the same value as maxDevices, so equals, hashCode and toString consider only
 * maxDevices. traffic holds one of the AccessStatusKt variants, such as MonthlyTrafficLimit or a
 * TrafficLimitSentinel.
 */
package app.access;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

public final class PlanLimits {
    public final int builtInProfiles;
    public final boolean customProfilesEnabled;
    public final int maxCustomProfiles;
    public final Integer maxDevices;
    /** maxDevices under the name the plan cards use. */
    public final Integer deviceLimit;
    /**
     * Null is tolerated here: equals uses null-aware comparison and hashCode counts null as 0.
     */
    public final AccessStatusKt traffic;

    public PlanLimits(Integer maxDevices, AccessStatusKt traffic, boolean customProfilesEnabled, int maxCustomProfiles, int builtInProfiles) {
        this.maxDevices = maxDevices;
        this.traffic = traffic;
        this.customProfilesEnabled = customProfilesEnabled;
        this.maxCustomProfiles = maxCustomProfiles;
        this.builtInProfiles = builtInProfiles;
        this.deviceLimit = maxDevices;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlanLimits)) {
            return false;
        }
        PlanLimits planLimits = (PlanLimits) obj;
        // Sentinel traffic values have no equals override, so two limits match on traffic only
        // when they share the same sentinel instance.
        return Intrinsics.areEqual(this.maxDevices, planLimits.maxDevices) && Intrinsics.areEqual(this.traffic, planLimits.traffic) && this.customProfilesEnabled == planLimits.customProfilesEnabled && this.maxCustomProfiles == planLimits.maxCustomProfiles && this.builtInProfiles == planLimits.builtInProfiles;
    }

    @Override
    public final int hashCode() {
        Integer num = this.maxDevices;
        int result = (num == null ? 0 : num.hashCode()) * 31;
        AccessStatusKt trafficLimit = this.traffic;
        return Integer.hashCode(this.builtInProfiles) + CommonUtils.hashWithInt(this.maxCustomProfiles, CommonUtils.hashWithBoolean((result + (trafficLimit != null ? trafficLimit.hashCode() : 0)) * 31, 31, this.customProfilesEnabled), 31);
    }

    @Override
    public final String toString() {
        return "PlanLimits(maxDevices=" + this.maxDevices + ", traffic=" + this.traffic + ", customProfilesEnabled=" + this.customProfilesEnabled + ", maxCustomProfiles=" + this.maxCustomProfiles + ", builtInProfiles=" + this.builtInProfiles + ")";
    }
}
