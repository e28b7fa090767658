/*
 * IOException with a fixed message saying that the VPN session's terminal state could not be
 * confirmed.
 */
package app.billing;

import java.io.IOException;

public final class UnconfirmedTerminalException extends IOException {
    public UnconfirmedTerminalException() {
        super("VPN session terminal state could not be confirmed");
    }
}
