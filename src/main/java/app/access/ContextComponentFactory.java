package app.access;

import J0.e_2;

import java.util.List;

/**
 * The answer to a purchases query of the purchase manager (host): an OK answer hands its purchases
 * to the waiting callback, any other answer hands it null.
 */
public final class ContextComponentFactory implements J0.PurchasesResponseListener {
    public final int kind;
    public final PurchaseManager host;
    public final DeadlineCallback callback;

    public ContextComponentFactory(int kind, PurchaseManager host, DeadlineCallback callback) {
        this.kind = kind;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void h(e_2 result, List purchases) {
        callback.deliver(result.responseCode == 0 ? purchases : null);
    }
}
