package app.welralio.ui;

/**
 * The session and profile a self-diagnostics report is about, used when no route verification
 * verdict is at hand.
 */
public final class RouteCheckContext {
    public final String vpnSessionId;
    public final String profileId;
    public final String profileType;
    public final String routeMode;
    public final String trafficScope;

    public RouteCheckContext(String vpnSessionId, String profileId, String profileType, String routeMode, String trafficScope) {
        this.vpnSessionId = vpnSessionId;
        this.profileId = profileId;
        this.profileType = profileType;
        this.routeMode = routeMode;
        this.trafficScope = trafficScope;
    }
}
