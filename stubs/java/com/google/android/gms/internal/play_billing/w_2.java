// Stand-in for R8's name of Google Play Billing's empty purchase list (Play Billing is not rebuilt):
// the purchases of an unpaid answer.
package com.google.android.gms.internal.play_billing;

import java.util.List;

public final class w_2 {
    /** No purchases. */
    public static final List<Object> i = s_2.f;

    private w_2() {
    }
}
