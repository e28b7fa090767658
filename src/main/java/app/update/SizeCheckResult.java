package app.update;

/**
 * Outcomes of checking a download's size against a declared total and a maximum.
 */
public enum SizeCheckResult {
    ACCEPT,
    EXCEEDS_DECLARED_TOTAL,
    EXCEEDS_MAXIMUM;
}
