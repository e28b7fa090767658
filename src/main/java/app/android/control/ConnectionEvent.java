/*
 * Enumerates the steps and end states of a connection attempt. Each step carries a lowercase
 * snake_case name for logging or reporting. Reordering the constants changes their ordinal values.
 * Adding one needs a unique eventName.
 */
package app.android.control;

public enum ConnectionEvent {
    CONNECT_TAPPED("connect_tapped"),
    VPN_CONSENT_REQUIRED("vpn_consent_required"),
    VPN_CONSENT_READY("vpn_consent_ready"),
    VPN_CONSENT_DENIED("vpn_consent_denied"),
    CONTROL_PLANE_STARTED("control_plane_started"),
    AUTH_VALIDATED("auth_validated"),
    ENTITLEMENT_VALIDATED("entitlement_validated"),
    DEVICE_VALIDATED("device_validated"),
    MANIFEST_VALIDATED("manifest_validated"),
    DEVICE_STATE_SYNCHRONIZED("device_state_synchronized"),
    SESSION_PREPARED("session_prepared"),
    GATEWAY_SELECTED("gateway_selected"),
    CREDENTIAL_ISSUED("credential_issued"),
    RUNTIME_CONFIGURATION_READY("runtime_configuration_ready"),
    VPN_SERVICE_DISPATCHED("vpn_service_dispatched"),
    ROUTE_CONTRACT_VALIDATED("route_contract_validated"),
    VPN_INTERFACE_ESTABLISHED("vpn_interface_established"),
    EMBEDDED_RUNTIME_STARTED("embedded_runtime_started"),
    GATEWAY_EGRESS_VERIFIED("gateway_egress_verified"),
    RUNTIME_ACTIVE("runtime_active"),
    RUNTIME_STATUS_RECEIVED("runtime_status_received"),
    CONNECTION_VERIFIED("connection_verified"),
    CONNECTION_CANCELLED("connection_cancelled"),
    CONNECTION_FAILED("connection_failed");

    /**
     * The external name of the event, which is the constant's name in lower case.
     */
    public final String eventName;

    ConnectionEvent(String eventName) {
        this.eventName = eventName;
    }
}
