package weblogin;

import app.devicelink.WebLinkRequest;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.NativeWebAccount;

/**
 * Keeps the one website sign-in the app waits for: pending holds the request (f) and the ticket its
 * callback link carried (g). A step for any other request, or for another account, is dropped.
 */
public final class WebLoginCoordinator {
    public v0.e_2 pending;

    /** The request is the pending one and the account is still the one it was started for. */
    public final synchronized boolean isCurrent(WebLinkRequest request, AccountOperationToken account) {
        return pending != null && pending.f == request && account != null && account.equals(request.idempotencyKey.operation);
    }

    /** The request is the pending one and belongs to this account. */
    public final synchronized boolean accepts(WebLinkRequest request, NativeWebAccount account) {
        return pending != null && pending.f == request && request.idempotencyKey.equals(account);
    }

    /** The request is over: it is no longer waited for. */
    public final synchronized void finish(WebLinkRequest request) {
        if (pending != null && pending.f == request) {
            pending = null;
        }
    }
}
