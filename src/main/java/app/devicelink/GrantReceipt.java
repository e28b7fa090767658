/*
 * Event value holding a generation number and a grant receipt string that must be non-null.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class GrantReceipt implements DeviceLinkEvent {
    public final long generation;
    public final String grantReceipt;

    public GrantReceipt(long generation, String grantReceipt) {
        Intrinsics.checkNotNullParameter(grantReceipt, "grantReceipt");
        this.generation = generation;
        this.grantReceipt = grantReceipt;
    }
}
