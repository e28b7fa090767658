/*
 * Value describing an allowed-application plan. It holds the profile kind and route mode, the list
 * of allowed applications, diagnostics, and three flags: full-device routing, a local classifier
 * and a needed reconnect. requiresRouting and its two aliases report whether the plan routes
 * anything. equals, hashCode and toString cover all seven fields.
 */
package app.vpn;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

import java.util.List;

public final class VpnAllowedApplicationPlan {

    public final boolean fullDevice;
    public final boolean requiresLocalClassifier;
    public final boolean reconnectRequired;

    public final AppProfile profileKind;

    public final RouteMode routeMode;

    /**
     * This must be non-null, since requiresRouting calls isEmpty on it.
     */
    public final List allowedApplications;

    /**
     * Declared as Object, but the constructor always sets it from the List parameter.
     */
    public final Object diagnostics;

    public VpnAllowedApplicationPlan(
            final AppProfile profileKind,
            final RouteMode routeMode,
            final List allowedApplications,
            final boolean requiresLocalClassifier,
            final boolean reconnectRequired,
            final List diagnostics,
            final boolean fullDevice) {
        super();
        // Only profileKind and routeMode are null-checked; the two lists are stored as given, with
        // no copy.
        Intrinsics.checkNotNullParameter(profileKind, "profileKind");
        Intrinsics.checkNotNullParameter(routeMode, "routeMode");
        this.profileKind = profileKind;
        this.routeMode = routeMode;
        this.allowedApplications = allowedApplications;
        this.requiresLocalClassifier = requiresLocalClassifier;
        this.reconnectRequired = reconnectRequired;
        this.diagnostics = diagnostics;
        this.fullDevice = fullDevice;
    }


    public final boolean requiresRouting() {
        // True whenever fullDevice is set, even with an empty list; otherwise true only if at
        // least one application is listed. For example, fullDevice false with an empty list gives
        // false.
        return this.fullDevice || !this.allowedApplications.isEmpty();
    }

    /** A plan the tunnel can start with: some installed app to route, or the full device. */
    public final boolean isComplete() { return requiresRouting(); }

    public final boolean hasInstalledApps() { return requiresRouting(); }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof VpnAllowedApplicationPlan == false) {
            return false;
        }
        final VpnAllowedApplicationPlan vpnAllowedApplicationPlan = (VpnAllowedApplicationPlan) other;
        final AppProfile profileKind = vpnAllowedApplicationPlan.profileKind;
        if (this.profileKind != profileKind) {
            return false;
        }
        if (this.routeMode != vpnAllowedApplicationPlan.routeMode) {
            return false;
        }
        // List equality depends on order, so the same apps listed in another order make two plans
        // unequal.
        if (!this.allowedApplications.equals(vpnAllowedApplicationPlan.allowedApplications)) {
            return false;
        }
        if (this.requiresLocalClassifier != vpnAllowedApplicationPlan.requiresLocalClassifier) {
            return false;
        }
        if (this.reconnectRequired != vpnAllowedApplicationPlan.reconnectRequired) {
            return false;
        }
        if (!this.diagnostics.equals(vpnAllowedApplicationPlan.diagnostics)) {
            return false;
        }
        return this.fullDevice == vpnAllowedApplicationPlan.fullDevice;
    }

    public final int hashCode() {
        // Folds profileKind, routeMode, allowedApplications, requiresLocalClassifier,
        // reconnectRequired and diagnostics with multiplier 31, then adds fullDevice last without
        // a multiply. Enum hashes are identity-based, so the value differs between process runs.
        return Boolean.hashCode(this.fullDevice) + ((this.diagnostics.hashCode() + CommonUtils.hashCombineWithBoolean(
                CommonUtils.hashCombineWithBoolean((this.allowedApplications.hashCode() + ((this.routeMode.hashCode() + (this.profileKind.hashCode() * 0x1F)) * 0x1F)) * 0x1F, 0x1F, this.requiresLocalClassifier), 0x1F, this.reconnectRequired)) * 0x1F);
    }

    public final String toString() {
        return "VpnAllowedApplicationPlan(profileKind=" + this.profileKind + ", routeMode=" + this.routeMode + ", allowedApplications=" + this.allowedApplications + ", requiresLocalClassifier=" + this.requiresLocalClassifier + ", reconnectRequired=" + this.reconnectRequired + ", diagnostics=" + this.diagnostics + ", fullDevice=" + this.fullDevice + ')';
    }
}
