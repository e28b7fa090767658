/*
 * Unchecked probe failure carrying a message and its underlying cause.
 */
package app.billing;

public final class ProbeFailureException extends IllegalStateException {
    public ProbeFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
