/*
 * Unchecked IllegalStateException thrown with one fixed message and no other state.
 */
package app.billing;

public final class RecoveryUnavailableException extends IllegalStateException {
    public RecoveryUnavailableException() {
        super("Encrypted Android recovery authority is unavailable");
    }
}
