/*
 * Illegal-state error that keeps a message and an underlying cause.
 */
package app.connection;

public final class InvalidStateException extends IllegalStateException {
    public InvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
