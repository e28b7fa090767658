/*
 * IllegalStateException subtype that carries only a message and nothing else.
 */
package app.welralio.ui;

public final class InvalidStateException extends IllegalStateException {
    public InvalidStateException(String message) {
        super(message);
    }
}
