/*
 * Seven reasons that verification or key loading can fail, carried by
 * ManifestVerificationException.
 */
package app.android.control;

public enum VerificationFailure {
    SIGNING_KEYS_UNAVAILABLE,
    UNKNOWN_SIGNING_KEY,
    UNSUPPORTED_ALGORITHM,
    INVALID_SIGNATURE,
    INVALID_CONTENT_HASH,
    NOT_YET_VALID,
    EXPIRED
}
