// Stand-in for R8's name of Google Play Billing's BillingResult (Play Billing is not rebuilt): the
// response code the callers test (0 is OK) and its debug message.
package app.log;

public class ResultValue {
    public final int responseCode;
    public final String debugMessage;

    public ResultValue(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
