/*
 * IOException thrown by UploadChunkHandler when cumulative upload bytes pass the declared length.
 */
package app.soldafen;

import java.io.IOException;

public final class LengthExceededException extends IOException {
    public LengthExceededException(String message) {
        super(message);
    }
}
