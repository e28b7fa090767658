/*
 * An IllegalStateException subtype that carries only a message and no cause.
 */
package app.billing;

public final class ProbeStateException extends IllegalStateException {
    public ProbeStateException(String str) {
        super(str);
    }
}
