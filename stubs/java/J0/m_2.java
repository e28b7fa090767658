// Stand-in for R8's name of Google Play Billing's alternative BillingClientImpl kind (Play Billing is
// not rebuilt): answers like b_2.
package J0;

import android.content.Context;

public class m_2 extends b_2 {

    public m_2(Object pendingPurchasesParams, Context context, Object purchasesUpdatedListener, a_2 builder) {
        super(pendingPurchasesParams, context, purchasesUpdatedListener, builder);
    }

    public m_2(Object pendingPurchasesParams, Context context, a_2 builder) {
        super(pendingPurchasesParams, context, builder);
    }
}
