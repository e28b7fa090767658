package app.update;

import java.io.IOException;

public final class UpdateException extends IOException {
    /**
     * The code is not stored; only the message survives, and it has no cause.
     */
    public UpdateException(int code, String message) {
        super(message, null);
        I2.i_2.e(message, "message");
    }

    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
