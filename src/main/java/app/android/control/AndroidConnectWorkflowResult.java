/*
 * Holds the outputs of one Android connect run as a single immutable value: the route manifest,
 * the allowed-application plan, four JSON payloads and an optional routing context. Equality,
 * hashing and toString all walk the same seven fields in constructor order. Two results compare
 * equal only when every part matches.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import app.vpn.AndroidRouteManifest;
import app.vpn.VpnAllowedApplicationPlan;
import org.json.JSONObject;

public final class AndroidConnectWorkflowResult {
    public final VpnAllowedApplicationPlan allowedApplicationPlan;
    public final JSONObject credential;
    public final JSONObject gatewaySelection;
    public final JSONObject preparedSession;
    public final JSONObject profileManifest;
    /**
     * The only field that hashCode lets be null.
     */
    public final RoutingContext pathMemoryContext;
    public final AndroidRouteManifest routeManifest;

    public AndroidConnectWorkflowResult(AndroidRouteManifest routeManifest, VpnAllowedApplicationPlan allowedApplicationPlan,
                                        JSONObject profileManifest, JSONObject preparedSession,
                                        JSONObject gatewaySelection, JSONObject credential,
                                        RoutingContext pathMemoryContext) {
        this.routeManifest = routeManifest;
        this.allowedApplicationPlan = allowedApplicationPlan;
        this.profileManifest = profileManifest;
        this.preparedSession = preparedSession;
        this.gatewaySelection = gatewaySelection;
        this.credential = credential;
        this.pathMemoryContext = pathMemoryContext;
    }

    /**
     * Intrinsics.areEqual is a null-safe equals. Android's JSONObject does not override equals, so
     * the four JSON fields match only when both sides hold the same instance.
     */
    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AndroidConnectWorkflowResult)) return false;
        AndroidConnectWorkflowResult rhs = (AndroidConnectWorkflowResult) other;
        if (!Intrinsics.areEqual(routeManifest, rhs.routeManifest)) return false;
        if (!Intrinsics.areEqual(allowedApplicationPlan, rhs.allowedApplicationPlan)) return false;
        if (!Intrinsics.areEqual(profileManifest, rhs.profileManifest)) return false;
        if (!Intrinsics.areEqual(preparedSession, rhs.preparedSession)) return false;
        if (!Intrinsics.areEqual(gatewaySelection, rhs.gatewaySelection)) return false;
        if (!Intrinsics.areEqual(credential, rhs.credential)) return false;
        return Intrinsics.areEqual(pathMemoryContext, rhs.pathMemoryContext);
    }

    /**
     * Folds the fields with the usual multiply-by-31 chain in constructor order. Only
     * pathMemoryContext is null-checked, so hashing needs the other six fields to be non-null.
     */
    @Override public int hashCode() {
        int pathHash = pathMemoryContext == null ? 0 : pathMemoryContext.hashCode();
        return (((((((((((routeManifest.hashCode() * 31) + allowedApplicationPlan.hashCode()) * 31) + profileManifest.hashCode()) * 31) + preparedSession.hashCode()) * 31) + gatewaySelection.hashCode()) * 31) + credential.hashCode()) * 31) + pathHash;
    }

    @Override public String toString() {
        // Each field is printed through its own toString, so the credential and session JSON
        // appear in full in the output.
        return "AndroidConnectWorkflowResult(routeManifest=" + routeManifest
                + ", allowedApplicationPlan=" + allowedApplicationPlan
                + ", profileManifest=" + profileManifest
                + ", preparedSession=" + preparedSession
                + ", gatewaySelection=" + gatewaySelection
                + ", credential=" + credential
                + ", pathMemoryContext=" + pathMemoryContext
                + ")";
    }
}
