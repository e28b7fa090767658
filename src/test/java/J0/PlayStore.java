package J0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test-side switch of the Play Billing stand-in: puts a purchase into the Play Store's holdings
 * (b_2.heldPurchases), so a test can see the app's restore with a paid answer. Nothing outside the
 * tests can reach it.
 */
public final class PlayStore {

    private PlayStore() {
    }

    /** A subscription purchase with this token, as the Play Store lists it. */
    public static void hold(String purchaseToken, String productId) throws JSONException {
        b_2.heldPurchases.add(new f_2(new JSONObject().put("purchaseToken", purchaseToken).put("productId", productId).put("purchaseState", 1)));
    }

    /** Back to unpaid. */
    public static void clear() {
        b_2.heldPurchases.clear();
    }
}
