package app.devicelink;

import app.welralio.ui.NativeWebAccount;
import app.welralio.ui.WebSessionLinkParser;

/**
 * A website sign-in started from the app: the account (and its operation) it is for, and the rules
 * of its callback link and completion address.
 */
public final class WebLinkRequest {
    public final NativeWebAccount idempotencyKey;
    public final WebSessionLinkParser requestID;

    public WebLinkRequest(NativeWebAccount account, WebSessionLinkParser links) {
        this.idempotencyKey = account;
        this.requestID = links;
    }
}
