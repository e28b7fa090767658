/*
 * Connection phases of the tunnel, from disconnected through starting, recovery and verification
 * to verified, inconclusive or failed outcomes.
 */
package app.welralio.ui;

public enum TunnelState {
    DISCONNECTED,
    STARTING,
    RECOVERING,
    RECOVERY_COOLDOWN,
    TUNNEL_ACTIVE_UNVERIFIED,
    LOCAL_EGRESS_DURING_VERIFICATION_OUTAGE,
    VERIFYING_EXTERNAL,
    VERIFIED_SELECTIVE,
    VERIFIED_ALL_CONNECTIVITY,
    INCONCLUSIVE,
    FAILED
}
