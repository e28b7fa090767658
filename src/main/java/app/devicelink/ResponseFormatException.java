/*
 * Unchecked error for a server reply that fails a validation check.
 */
package app.devicelink;

public final class ResponseFormatException extends RuntimeException  {
    public ResponseFormatException(String message) {
        super(message);
    }
}
