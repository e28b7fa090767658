package app.android.control;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(connectBlockReason, "error");
        Intrinsics.checkNotNullParameter(message, "message");
        this.error = connectBlockReason;
        this.detail = detail;
        this.reason = connectBlockReason;
        this.gatewayId = detail;
    }

    public final ConnectBlockReason getError() {
        return this.error;
    }
}
