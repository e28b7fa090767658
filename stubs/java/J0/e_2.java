// Stand-in for R8's name of Google Play Billing's BillingResult (Play Billing is not rebuilt); the
// same class as app.log.ResultValue, under the name the query callers use.
package J0;

import app.log.ResultValue;

public class e_2 extends ResultValue {
    public e_2(int responseCode, String debugMessage) {
        super(responseCode, debugMessage);
    }
}
