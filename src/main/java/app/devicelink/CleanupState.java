package app.devicelink;

import heartbeat.HelperDispatcher;

/**
 * Cleanup states. stateOrder is created once when the enum class initialises.
 */
public enum CleanupState {
    CLEANUP_PENDING,
    TERMINATED,
    FLOWS_UNCONFIRMED,
    ADMISSION_UNCONFIRMED;

    public static final HelperDispatcher stateOrder = new HelperDispatcher(3);

    /**
     * Null while auth is not revoked; then a pending cleanup outranks unconfirmed admission,
     * which outranks the state of the flows (as HelperDispatcher.getRevocationState).
     */
    public static CleanupState fromRevocation(DeviceLinkRevocation revocation) {
        if (!revocation.authRevoked) {
            return null;
        }
        if (revocation.cleanup.equals("pending")) {
            return CLEANUP_PENDING;
        }
        if (!revocation.admissionRevoked) {
            return ADMISSION_UNCONFIRMED;
        }
        return revocation.activeFlows.equals("terminated") ? TERMINATED : FLOWS_UNCONFIRMED;
    }
}
