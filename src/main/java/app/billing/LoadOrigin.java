package app.billing;

/** One failed gateway session as the recovery policy sees it: the session, the gateway and when it failed. */
public final class LoadOrigin {
    public final String sessionId;
    public final String gatewayId;
    public final long failedAtUptimeMs;

    public LoadOrigin(String sessionId, String gatewayId, long failedAtUptimeMs) {
        this.sessionId = sessionId;
        this.gatewayId = gatewayId;
        this.failedAtUptimeMs = failedAtUptimeMs;
    }
}
