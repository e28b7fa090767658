package app.android.control;

import java.util.Collections;
import java.util.Set;

import app.vpn.RouteMode;

/**
 * The inputs of one connect workflow run: who connects (session, device), which profile and
 * route mode, the entitlement, the region wish, the app sets, and the retry state of the attempt
 * (excluded gateways, failure observation, operation budget, route memory).
 * Several callers read the same field under another name; those names are kept as fields that
 * hold the same value.
 */
public final class ConnectParams {
    public final AuthSession session;
    public final DeviceIdentity device;
    /** Profile id; "custom_apps" profiles carry the custom apps route key. */
    public final String profileRef;
    /** "built_in" or "custom". */
    public final String profileRefType;
    public final EntitlementSnapshot entitlement;
    public final String desiredGatewayRegionId;
    /** Null lets the profile or manifest decide. */
    public final RouteMode routeMode;
    public final boolean strictMode;
    /** The previously allowed applications handed to the app plan; never null. */
    public final Set appSelection;
    /** The region the user pinned or locked, else null. */
    public final String pinnedRegionId;
    /** The exact-app package set, or null when the route mode needs none. */
    public final Set selectedApps;
    public final Set excludedGatewayIds;
    public final GatewayFailureObservation failureObservation;
    public final OperationBudget operationBudget;
    /** Lets the workflow clean up a stale active session once and retry the bundle request. */
    public final boolean retryOnActiveSession;
    /** The route and network the path memory is kept for, or null. */
    public final RoutingContext routingContext;
    /** True when the path memory of routingContext is reset before its hint is read. */
    public final boolean pathContext;
    /** The session this connect replaces; no caller sets one. */
    public final String expectedPreviousSessionId;

    // The other names callers use for the fields above.
    public final String desiredRegion;
    public final AuthSession authorization;
    public final AuthSession authSession;
    public final DeviceIdentity deviceIdentity;
    public final DeviceIdentity account;
    public final String profileRefId;
    public final String profile;
    public final String profileType;
    public final String routeLabel;
    public final RouteMode requestedRouteMode;
    public final OperationBudget operation;
    public final Set selectedPackages;
    public final Set appPreferences;
    public final String currentSessionId;
    public final String activeSession;

    public ConnectParams(AuthSession session, DeviceIdentity device, String profileRef, String profileRefType,
                         EntitlementSnapshot entitlement, String desiredGatewayRegionId, RouteMode routeMode,
                         boolean strictMode, Set appSelection, String pinnedRegionId, Set selectedApps,
                         Set excludedGatewayIds, GatewayFailureObservation failureObservation,
                         OperationBudget operationBudget, boolean retryOnActiveSession, RoutingContext routingContext,
                         boolean pathContext, String expectedPreviousSessionId) {
        this.session = session;
        this.device = device;
        this.profileRef = profileRef;
        this.profileRefType = profileRefType;
        this.entitlement = entitlement;
        this.desiredGatewayRegionId = desiredGatewayRegionId;
        this.routeMode = routeMode;
        this.strictMode = strictMode;
        this.appSelection = appSelection == null ? Collections.emptySet() : appSelection;
        this.pinnedRegionId = pinnedRegionId;
        this.selectedApps = selectedApps;
        this.excludedGatewayIds = excludedGatewayIds == null ? Collections.emptySet() : excludedGatewayIds;
        this.failureObservation = failureObservation;
        this.operationBudget = operationBudget;
        this.retryOnActiveSession = retryOnActiveSession;
        this.routingContext = routingContext;
        this.pathContext = pathContext;
        this.expectedPreviousSessionId = expectedPreviousSessionId;
        this.desiredRegion = desiredGatewayRegionId;
        this.authorization = session;
        this.authSession = session;
        this.deviceIdentity = device;
        this.account = device;
        this.profileRefId = profileRef;
        this.profile = profileRef;
        this.profileType = profileRefType;
        this.routeLabel = profileRefType;
        this.requestedRouteMode = routeMode;
        this.operation = operationBudget;
        this.selectedPackages = selectedApps;
        this.appPreferences = this.appSelection;
        this.currentSessionId = expectedPreviousSessionId;
        this.activeSession = expectedPreviousSessionId;
    }

    /**
     * The callers' form: the first fifteen fields; defaultsMask names the ones left at their
     * defaults (null, false, an empty set), which the null checks above already give.
     */
    public ConnectParams(AuthSession session, DeviceIdentity device, String profileRef, String profileRefType,
                         EntitlementSnapshot entitlement, String desiredGatewayRegionId, RouteMode routeMode,
                         boolean strictMode, Set appSelection, String pinnedRegionId, Set selectedApps,
                         Set excludedGatewayIds, GatewayFailureObservation failureObservation,
                         OperationBudget operationBudget, boolean retryOnActiveSession, int defaultsMask) {
        this(session, device, profileRef, profileRefType, entitlement, desiredGatewayRegionId, routeMode, strictMode,
                appSelection, pinnedRegionId, selectedApps, excludedGatewayIds, failureObservation, operationBudget,
                retryOnActiveSession, null, false, null);
    }

    /**
     * Copies source, taking an argument only where its bit in keepMask is clear (as Kotlin's
     * copy$default): entitlement 4, region 5, excluded gateways 11, routing context 13,
     * retryOnActiveSession 14, operation budget 15, pathContext 16.
     */
    public static ConnectParams copy(ConnectParams source, EntitlementSnapshot entitlement, String desiredGatewayRegionId,
                                     Set excludedGatewayIds, RoutingContext routingContext, OperationBudget operationBudget,
                                     boolean retryOnActiveSession, boolean pathContext, int keepMask) {
        return new ConnectParams(source.session, source.device, source.profileRef, source.profileRefType,
                (keepMask & (1 << 4)) != 0 ? source.entitlement : entitlement,
                (keepMask & (1 << 5)) != 0 ? source.desiredGatewayRegionId : desiredGatewayRegionId,
                source.routeMode, source.strictMode, source.appSelection, source.pinnedRegionId, source.selectedApps,
                (keepMask & (1 << 11)) != 0 ? source.excludedGatewayIds : excludedGatewayIds,
                source.failureObservation,
                (keepMask & (1 << 15)) != 0 ? source.operationBudget : operationBudget,
                (keepMask & (1 << 14)) != 0 ? source.retryOnActiveSession : retryOnActiveSession,
                (keepMask & (1 << 13)) != 0 ? source.routingContext : routingContext,
                (keepMask & (1 << 16)) != 0 ? source.pathContext : pathContext,
                source.expectedPreviousSessionId);
    }

    public static ConnectParams copy$default(ConnectParams source, EntitlementSnapshot entitlement, String desiredGatewayRegionId,
                                             Set excludedGatewayIds, RoutingContext routingContext, OperationBudget operationBudget,
                                             boolean retryOnActiveSession, boolean pathContext, int keepMask) {
        return copy(source, entitlement, desiredGatewayRegionId, excludedGatewayIds, routingContext, operationBudget,
                retryOnActiveSession, pathContext, keepMask);
    }
}
