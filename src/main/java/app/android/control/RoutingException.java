package app.android.control;

/**
 * Carries a block reason and an optional detail alongside the message. detail may be null.
 */
public final class RoutingException extends RuntimeException {
    public final ConnectBlockReason error;
    public final String detail;

    public RoutingException(ConnectBlockReason connectBlockReason, String message, String detail) {
        super(message);
        I2.i_2.e(connectBlockReason, "error");
        I2.i_2.e(message, "message");
        this.error = connectBlockReason;
        this.detail = detail;
    }

    public final ConnectBlockReason getError() {
        return this.error;
    }
}
