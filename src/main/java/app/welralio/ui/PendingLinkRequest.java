package app.welralio.ui;

/**
 * A Telegram sign-in ("login") or link ("link") that waits for the "Open by default" settings to
 * return; it belongs to the account generation and account id it was made for.
 */
public final class PendingLinkRequest {
    public final long generation;
    public final String mode;
    public final String accountId;

    public PendingLinkRequest(long generation, String mode, String accountId) {
        this.generation = generation;
        this.mode = mode;
        this.accountId = accountId;
    }
}
