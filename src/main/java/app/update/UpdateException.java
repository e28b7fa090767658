/*
 * IOException for update failures with a message and optional cause. The int code passed to the
 * first constructor is not kept.
 */
package app.update;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateException extends IOException {
    public UpdateException(int code, String message) {
        super(message, null);
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
