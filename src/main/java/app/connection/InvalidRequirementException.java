/*
 * Argument failure that ErrorClassifier counts as unrecoverable.
 */
package app.connection;

public final class InvalidRequirementException extends IllegalArgumentException {
    public InvalidRequirementException(String message, Throwable cause) {
        super(message, cause);
    }
}
