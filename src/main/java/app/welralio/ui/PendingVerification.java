package app.welralio.ui;

import org.json.JSONObject;

/**
 * A route verification that is out for a runtime: the session, the receipt and authority it
 * checks, and whether a network change started it. It is resumable while its result is still
 * awaited, so a repeated STATUS for the same runtime re-runs it instead of starting a new one.
 */
public final class PendingVerification {
    public final String sessionId;
    public final JSONObject receipt;
    public final JSONObject authority;
    public final boolean networkChanged;
    public boolean resumable;

    public PendingVerification(String sessionId, JSONObject receipt, JSONObject authority, boolean networkChanged) {
        this.sessionId = sessionId;
        this.receipt = receipt;
        this.authority = authority;
        this.networkChanged = networkChanged;
        this.resumable = true;
    }
}
