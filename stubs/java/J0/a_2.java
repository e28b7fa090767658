// Stand-in for R8's name of Google Play Billing's BillingClient.Builder (Play Billing is not rebuilt):
// the fields the callers set and read, and the choice between the two client kinds.
package J0;

import android.content.Context;

public class a_2 {
    /** The pending-purchases parameters. */
    public Object a;
    /** The purchases-updated listener. */
    public Object c;
    /** Whether pending purchases are enabled. */
    public boolean d;

    public a_2(Context context) {
    }

    /** Whether the builder asks for the alternative client kind; this stand-in never does. */
    public boolean a() {
        return false;
    }
}
