package app.devicelink;

/** Why re-authentication failed (order as DeviceLinkController.verificationErrorText maps it). */
public enum ReauthError {
    MISMATCH,
    TEMPORARILY_UNAVAILABLE,
    PROVIDER_UNAVAILABLE,
    METHOD_UNAVAILABLE,
    PROOF_EXPIRED,
    RATE_LIMITED
}
