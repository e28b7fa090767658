// Stand-in for R8's name of Google Play Billing's logger (Play Billing is not rebuilt).
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class r_2 {

    private r_2() {
    }

    /** Logs a warning. */
    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
