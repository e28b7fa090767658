// Stand-in for R8's name of Google Play Billing's log event message (Play Billing is not rebuilt):
// its serialized bytes.
package com.google.android.gms.internal.play_billing;

public class V0_2 {

    /** The serialized event; the stand-in carries none. */
    public byte[] b() {
        return new byte[0];
    }
}
