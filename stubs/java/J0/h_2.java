// Stand-in for R8's name of Google Play Billing's queryPurchasesAsync call (Play Billing is not
// rebuilt): answers the listener OK with the purchases the Play Store holds.
package J0;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class h_2 implements Callable<Object> {
    final b_2 client;
    private final PurchasesResponseListener listener;

    public h_2(b_2 client, PurchasesResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.h(new e_2(0, ""), new ArrayList<Object>(b_2.heldPurchases));
        return null;
    }
}
