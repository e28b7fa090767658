// Stand-in for an R8 helper merged into a Google Play Billing class (no library has it): the hash of
// one int field, which the callers add further field hashes to.
package com.google.android.gms.internal.play_billing;

public final class Q_2 {

    private Q_2() {
    }

    public static int p(int value) {
        return Integer.hashCode(value);
    }
}
