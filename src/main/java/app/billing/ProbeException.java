/*
 * IOException that carries only the caller's message, with no cause.
 */
package app.billing;

import java.io.IOException;

public final class ProbeException extends IOException {
    public ProbeException(String str) {
        super(str);
    }
}
