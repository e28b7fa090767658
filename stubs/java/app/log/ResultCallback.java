// Stand-in for R8's name of Google Play Billing's BillingClientStateListener (Play Billing is not
// rebuilt): onResult is onBillingSetupFinished, onCancel is onBillingServiceDisconnected.
package app.log;

public interface ResultCallback {
    void onResult(ResultValue result);

    void onCancel();
}
