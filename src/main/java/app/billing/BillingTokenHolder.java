package app.billing;

/**
 * The billing token the activity holds while a store purchase hands over to it; null when none.
 */
public final class BillingTokenHolder {
    public volatile String token;
}
