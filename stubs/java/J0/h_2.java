// Stand-in for R8's name of Google Play Billing's queryPurchasesAsync call (Play Billing is not
// rebuilt); b_2 never schedules it.
package J0;

import java.util.concurrent.Callable;

public final class h_2 implements Callable<Object> {

    public h_2(b_2 client, Object listener) {
    }

    @Override
    public Object call() {
        return null;
    }
}
