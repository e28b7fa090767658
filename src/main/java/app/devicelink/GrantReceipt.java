package app.devicelink;

import I2.i_2;

/**
 * Event holding a grant receipt string tagged with a generation.
 */
public final class GrantReceipt implements DeviceLinkEvent {
    public final long generation;
    public final String grantReceipt;

    public GrantReceipt(long generation, String grantReceipt) {
        i_2.e(grantReceipt, "grantReceipt");
        this.generation = generation;
        this.grantReceipt = grantReceipt;
    }
}
