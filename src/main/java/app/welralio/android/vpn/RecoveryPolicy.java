package app.welralio.android.vpn;

import app.billing.LoadOrigin;
import app.billing.RecoveryStatus2;

/**
 * Decides what a gateway failure leads to, as the RecoveryStatus2 that GatewayRecoveryTask matches
 * by ordinal: pick a candidate, already handled, not due yet, no physical network, the physical
 * network changed (a fresh episode), the episode expired (retry later).
 */
public final class RecoveryPolicy {
    static final long EPISODE_MS = 120_000L;
    static final long RETRY_SPACING_MS = 2_000L;
    private String lastSessionId;
    private long episodeStartMs = -1L;
    private long lastAttemptMs = -1L;
    private int episodeNetworkState;

    public synchronized RecoveryStatus2 evaluate(LoadOrigin failed, long nowMs, int physicalNetworkState) {
        if (physicalNetworkState == 0) {
            return RecoveryStatus2.OFFLINE;
        }
        String sessionId = failed == null ? null : failed.sessionId;
        if (episodeStartMs >= 0 && physicalNetworkState != episodeNetworkState) {
            episodeStartMs = -1L;
            lastSessionId = null;
            return RecoveryStatus2.NETWORK_CHANGED;
        }
        if (episodeStartMs >= 0 && nowMs - episodeStartMs > EPISODE_MS) {
            episodeStartMs = -1L;
            lastSessionId = null;
            return RecoveryStatus2.EXPIRED;
        }
        if (lastAttemptMs >= 0 && nowMs - lastAttemptMs < RETRY_SPACING_MS) {
            return java.util.Objects.equals(sessionId, lastSessionId) ? RecoveryStatus2.STALE : RecoveryStatus2.NOT_DUE;
        }
        if (episodeStartMs < 0) {
            episodeStartMs = nowMs;
            episodeNetworkState = physicalNetworkState;
        }
        lastAttemptMs = nowMs;
        lastSessionId = sessionId;
        return RecoveryStatus2.READY;
    }
}
