/*
 * Outcomes of applying a change: none, commit, confirm reconnect, or block.
 */
package app.android.control;

public enum ReconnectAction {
    NO_CHANGE,
    COMMIT_WITHOUT_RECONNECT,
    CONFIRM_RECONNECT,
    BLOCK_WHILE_CONNECTING
}
