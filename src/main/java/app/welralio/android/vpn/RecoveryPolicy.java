package app.welralio.android.vpn;

import app.billing.LoadOrigin;

/**
 * Decides what a gateway failure leads to. The outcome's order is the one GatewayRecoveryTask
 * matches by ordinal: pick a candidate, already handled, too late, no physical network, new
 * episode, retry later.
 */
public final class RecoveryPolicy {
    public enum Outcome { SELECT_CANDIDATE, DUPLICATE, STALE, NETWORK_UNAVAILABLE, NEW_EPISODE, RETRY_LATER }

    static final long EPISODE_MS = 120_000L;
    static final long RETRY_SPACING_MS = 2_000L;
    private String lastSessionId;
    private long episodeStartMs = -1L;
    private long lastAttemptMs = -1L;

    public synchronized Outcome evaluate(LoadOrigin failed, long nowMs, int physicalNetworkState) {
        if (physicalNetworkState == 0) {
            return Outcome.NETWORK_UNAVAILABLE;
        }
        String sessionId = failed == null ? null : failed.sessionId;
        if (episodeStartMs >= 0 && nowMs - episodeStartMs > EPISODE_MS) {
            episodeStartMs = -1L;
            lastSessionId = null;
            return Outcome.NEW_EPISODE;
        }
        if (lastAttemptMs >= 0 && nowMs - lastAttemptMs < RETRY_SPACING_MS) {
            return java.util.Objects.equals(sessionId, lastSessionId) ? Outcome.DUPLICATE : Outcome.RETRY_LATER;
        }
        if (episodeStartMs < 0) {
            episodeStartMs = nowMs;
        }
        lastAttemptMs = nowMs;
        lastSessionId = sessionId;
        return Outcome.SELECT_CANDIDATE;
    }
}
