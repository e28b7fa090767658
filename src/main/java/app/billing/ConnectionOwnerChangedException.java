/*
 * Signals, with a fixed message, that the Android connection owner changed.
 */
package app.billing;

public final class ConnectionOwnerChangedException extends IllegalStateException {
    public ConnectionOwnerChangedException() {
        super("Android connection owner changed");
    }
}
