/*
 * IOException that carries only a message, with no cause.
 */
package app.update;

import java.io.IOException;

public final class UpdateMessageException extends IOException {
    public UpdateMessageException(String message) {
        super(message);
    }
}
