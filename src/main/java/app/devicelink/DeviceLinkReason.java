/*
 * Fourteen reason codes kept in their own enum, apart from DeviceLinkFailure, though names such as
 * EXPIRED and OFFLINE appear in both.
 */
package app.devicelink;

public enum DeviceLinkReason {
    INVALID_CODE,
    EXPIRED,
    DENIED,
    WITHDRAWN,
    REVOKED,
    CANCELLED,
    ENDED,
    OFFLINE,
    RATE_LIMITED,
    UNAVAILABLE,
    UPDATE_REQUIRED,
    SIGN_IN_REQUIRED,
    FORBIDDEN,
    IDENTITY_REQUIRED
}
