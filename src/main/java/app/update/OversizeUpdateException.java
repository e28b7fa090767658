/*
 * IOException raised when an APK exceeds the update size bound.
 */
package app.update;

import java.io.IOException;

public final class OversizeUpdateException extends IOException {
    public OversizeUpdateException() {
        super("APK exceeds the bounded update size");
    }
}
