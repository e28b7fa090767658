/*
 * Unchecked IllegalStateException that carries a message given by the caller and no cause.
 */
package app.billing;

public final class RuntimeStateException extends IllegalStateException {
    public RuntimeStateException(String message) {
        super(message);
    }
}
