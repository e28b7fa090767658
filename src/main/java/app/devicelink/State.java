package app.devicelink;

/**
 * A state of the device-link session machine (SessionStateMachine.state): idle, scanner, manual
 * entry, loading, review, re-authentication, approved, added or finished.
 */
public interface State extends LinkScreenState {
}
