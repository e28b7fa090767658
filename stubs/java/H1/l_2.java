// Stand-in for an R8 lambda of Google Play Billing (Play Billing is not rebuilt): kind 7 is the
// timeout of a purchase query, which answers its listener SERVICE_TIMEOUT with no purchases.
package H1;

import J0.PurchasesResponseListener;
import J0.b_2;
import J0.e_2;

import java.util.ArrayList;

public final class l_2 implements Runnable {
    private final int kind;
    private final b_2 client;
    private final PurchasesResponseListener listener;

    public l_2(int kind, b_2 client, PurchasesResponseListener listener) {
        this.kind = kind;
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (kind != 7) {
            throw new IllegalStateException("Unknown billing callback kind " + kind);
        }
        listener.h(new e_2(-3, "Timeout communicating with service."), new ArrayList<Object>());
    }
}
