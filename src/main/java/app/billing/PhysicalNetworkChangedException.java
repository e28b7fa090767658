/*
 * Unchecked exception with a fixed English message for a physical network change during
 * verification.
 */
package app.billing;

public final class PhysicalNetworkChangedException extends IllegalStateException {
    public PhysicalNetworkChangedException() {
        super("Physical network changed during verification");
    }
}
