// Stand-in for Google Play Billing's PurchasesResponseListener (Play Billing is not rebuilt), with
// the method under the name its callers use (h = onQueryPurchasesResponse).
package J0;

import java.util.List;

public interface PurchasesResponseListener {
    void h(e_2 result, List purchases);
}
