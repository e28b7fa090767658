// Stand-in for R8's name of Google Play Billing's empty immutable list holder (Play Billing is not rebuilt).
package com.google.android.gms.internal.play_billing;

public final class s_2 {
    /** The empty list. */
    public static final p_2 f = new p_2();

    private s_2() {
    }
}
