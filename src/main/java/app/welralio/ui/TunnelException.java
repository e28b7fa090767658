/*
 * An IOException subtype that carries only a message.
 */
package app.welralio.ui;

import java.io.IOException;

public final class TunnelException extends IOException {
    public TunnelException(String message) {
        super(message);
    }
}
