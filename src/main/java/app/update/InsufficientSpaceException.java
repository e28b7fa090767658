/*
 * IOException raised when storage lacks room for the APK.
 */
package app.update;

import java.io.IOException;

public final class InsufficientSpaceException extends IOException {
    public InsufficientSpaceException() {
        super("Insufficient space for the APK");
    }
}
