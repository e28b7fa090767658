// Stand-in for R8's name of Google Play Billing's immutable list (Play Billing is not rebuilt).
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public class p_2 extends AbstractList<Object> {

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    @Override
    public int size() {
        return 0;
    }
}
