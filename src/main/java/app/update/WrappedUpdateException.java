/*
 * IOException that wraps an underlying cause together with a message.
 */
package app.update;

import java.io.IOException;

public final class WrappedUpdateException extends IOException {
    public WrappedUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
