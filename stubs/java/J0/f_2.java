// Stand-in for R8's name of Google Play Billing's Purchase (Play Billing is not rebuilt): the
// purchase JSON and its token.
package J0;

import org.json.JSONObject;

public class f_2 {
    public final JSONObject c;

    public f_2(JSONObject purchaseJson) {
        this.c = purchaseJson;
    }

    /** The purchase token. */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }
}
