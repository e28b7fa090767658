/*
 * Event value tying a generation number to a request id and its grant receipt; both strings are
 * null-checked at construction.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class GrantReceiptRequest implements DeviceLinkEvent {
    public final long generation;
    public final String requestId;
    public final String grantReceipt;

    public GrantReceiptRequest(long generation, String requestId, String grantReceipt) {
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        Intrinsics.checkNotNullParameter(grantReceipt, "grantReceipt");
        this.generation = generation;
        this.requestId = requestId;
        this.grantReceipt = grantReceipt;
    }
}
