package app.welralio.ui;

/**
 * Where a customer's payment action leads (the activity's openCustomerPayment /
 * openExternalDestination): the payment methods, the invoices, or the payment provider's setup page.
 */
public enum Command {
    PAYMENT_METHODS,
    INVOICES,
    PAYMENT_SETUP
}
