/*
 * Connect failure causes: the gateway cannot be reached, or no physical network exists.
 */
package app.android.control;

public enum ConnectFailureReason {
    GATEWAY_UNREACHABLE,
    PHYSICAL_NETWORK_UNAVAILABLE
}
