package billing;

/**
 * Billing features the account has switched on; pendingPlansEnabled lets a plan code from a trusted
 * source preselect a plan on the plan screen.
 */
public final class BillingFeatures {
    public final boolean pendingPlansEnabled;

    public BillingFeatures(boolean pendingPlansEnabled) {
        this.pendingPlansEnabled = pendingPlansEnabled;
    }
}
