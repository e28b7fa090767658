/*
 * Enumerates the reasons a connect attempt can be refused, from sign-in and entitlement to
 * gateway, credential and routing checks.
 */
package app.android.control;

public enum ConnectBlockReason {
    SIGNED_OUT,
    ENTITLEMENT_BLOCKED,
    MISSING_DEVICE_ID,
    DEVICE_APPROVAL_REQUIRED,
    ANDROID_APP_MISSING,
    GATEWAY_INELIGIBLE,
    GATEWAY_RUNTIME_NOT_READY,
    NO_CREDENTIAL_MATERIAL,
    MANIFEST_INVALID,
    ROUTING_CONTRACT_MISMATCH,
    FAST_PATH_UNAVAILABLE;
}
