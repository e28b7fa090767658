package app.welralio.ui;

/**
 * The activity's connect flags (its field repository): the screen is to be checked again
 * (reachable), a connect waits for its turn (pendingConnect), both taken by DispatchTask 12; and
 * the custom-apps reconnect job was cancelled (cancelled), cleared when that job starts.
 */
public final class PendingConnectFlags {
    public volatile boolean reachable;
    public volatile boolean pendingConnect;
    public volatile boolean cancelled;
}
