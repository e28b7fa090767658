/*
 * IOException for an APK whose identity or version is rejected.
 */
package app.update;

import java.io.IOException;

public final class InvalidUpdateException extends IOException {
    public InvalidUpdateException() {
        super("APK identity or version is not a valid update");
    }
}
