package app.devicelink;

/**
 * The branch index of each enum constant in DeviceLinkController's text switches (indexed by
 * ordinal).
 */
public final class WhenMappings {
    /** ReauthError: MISMATCH 1, TEMPORARILY_UNAVAILABLE 2, PROVIDER_UNAVAILABLE 3, METHOD_UNAVAILABLE 4, PROOF_EXPIRED 5, RATE_LIMITED 6. */
    public static final int[] verificationError = {1, 2, 3, 4, 5, 6};
    /** LinkOutcome: CHANGED 1, IDENTITY_CONFIRMED 2, NETWORK 3, UNKNOWN_OUTCOME 4, RATE_LIMITED 5. */
    public static final int[] reviewOutcome = {1, 2, 3, 4, 5};
    /** CleanupState: CLEANUP_PENDING 1, TERMINATED 4, FLOWS_UNCONFIRMED 2, ADMISSION_UNCONFIRMED 3. */
    public static final int[] revokeStatus = {1, 4, 2, 3};

    private WhenMappings() {
    }
}
