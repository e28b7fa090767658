package app.update;

import java.io.IOException;

/**
 * An IOException subtype that adds nothing beyond its message string.
 */
public final class UpdateDownloadException extends IOException {
    public UpdateDownloadException(String str) {
        super(str);
    }
}
