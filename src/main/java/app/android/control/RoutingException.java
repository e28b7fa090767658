package app.android.control;

/**
 * Carries a block reason and an optional detail alongside the message. detail may be null.
 */
public final class RoutingException extends RuntimeException {
    public final ConnectBlockReason error;
    public final String detail;
    /** error and detail under the names the connect workflow reads; the detail is the gateway id. */
    public final ConnectBlockReason reason;
    public final String gatewayId;

    public RoutingException(ConnectBlockReason connectBlockReason, String message, String detail) {
        super(message);
        I2.i_2.e(connectBlockReason, "error");
        I2.i_2.e(message, "message");
        this.error = connectBlockReason;
        this.detail = detail;
        this.reason = connectBlockReason;
        this.gatewayId = detail;
    }

    public final ConnectBlockReason getError() {
        return this.error;
    }
}
