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
}
