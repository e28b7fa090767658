/*
 * Sixteen failure categories carried by DeviceLinkError, where equals compares them by identity.
 */
package app.devicelink;

public enum DeviceLinkFailure {
    SIGN_IN_REQUIRED,
    REAUTH_REQUIRED,
    REAUTH_METHOD_UNAVAILABLE,
    IDENTITY_VERIFICATION_REQUIRED,
    ACCESS_FORBIDDEN,
    CODE_UNAVAILABLE,
    STATE_CONFLICT,
    ACCOUNT_CHANGED,
    EXPIRED,
    REQUEST_INVALID,
    RATE_LIMITED,
    TEMPORARILY_UNAVAILABLE,
    FEATURE_UNAVAILABLE,
    OFFLINE,
    UNSUPPORTED_RESPONSE,
    UNKNOWN
}
